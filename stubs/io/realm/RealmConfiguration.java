/* Stand-in for Realm's RealmConfiguration: names the realm file (directory and name) whose in-memory
 * store a Realm instance opens; built as Realm.init and FileManager build it. */
package io.realm;

import android.content.Context;

import java.io.File;

public class RealmConfiguration {
    private static final String DEFAULT_NAME = "default.realm";

    private final File directory;
    private final String name;

    private RealmConfiguration(Builder builder) {
        this.directory = builder.directory;
        this.name = builder.name;
    }

    String path() {
        return new File(directory, name).getAbsolutePath();
    }

    public static class Builder {
        private File directory;
        private String name = DEFAULT_NAME;

        /**
         * Starts from "default.realm" in the app's files folder, so Realm.init must have run.
         */
        public Builder() {
            this(Realm.applicationContext());
        }

        Builder(Context context) {
            if (context == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
            directory = context.getFilesDir();
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            name = filename;
            return this;
        }

        /**
         * The folder is created when missing, as Realm does.
         */
        public Builder directory(File directory) {
            if (directory == null) {
                throw new IllegalArgumentException("Non-null 'dir' required.");
            }
            if (directory.isFile()) {
                throw new IllegalArgumentException("'dir' is a file, not a directory: " + directory.getAbsolutePath());
            }
            if (!directory.exists() && !directory.mkdirs()) {
                throw new IllegalArgumentException("Could not create the specified directory: " + directory.getAbsolutePath());
            }
            this.directory = directory;
            return this;
        }

        /**
         * Nothing to do: the store lives in memory and has no schema version to migrate from.
         */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
