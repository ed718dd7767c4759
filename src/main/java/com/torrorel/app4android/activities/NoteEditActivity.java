/*
 * Edits a note. Text passed under "data" fills the field with the cursor at its end. The header
 * action returns the edited text under "data" with result code 101 and closes the screen. Leaving
 * any other way sets no result.
 */
package com.torrorel.app4android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.EditText;

import com.torrorel.android.R;
import com.torrorel.app4android.base.BaseActivity;
import com.torrorel.app4android.utils.Extras;
import com.torrorel.app4android.widgets.BaseHeader;

public class NoteEditActivity extends BaseActivity{

    private EditText mEditText;
    private BaseHeader baseHeader;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_edit);

        mEditText = findViewById(R.id.activity_note_edit_text);
        baseHeader = findViewById(R.id.activity_note_edit_base_header);

        baseHeader.setTitle(R.string.receipt_detail_item_notes);

        String startNotes = getIntent().getStringExtra("data");
        // A null extra leaves the field empty. Selecting at the text's length puts the cursor
        // after the last character.
        if (startNotes != null){
            mEditText.setText(startNotes);
            mEditText.setSelection(startNotes.length());
        }

        baseHeader.setOnActionClick(v -> {
            Intent data = new Intent();
            data.putExtra("data", mEditText.getText().toString());
            // Result code 101 is used rather than RESULT_OK, so the caller must check for that
            // value.
            setResult(Extras.Code.ReponseOK, data);
            finish();
        });
    }
}
