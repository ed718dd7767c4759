/*
 * Stores a tax as a Realm row keyed by an integer id, with a name and a rate. Only name and rate
 * have accessors, so id is set only through the three-argument constructor.
 */
package com.torrorel.app4android.pojos.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Tax extends RealmObject {
	@PrimaryKey
	private int id;
	private String name;
	private double rate;

	public Tax(int id, String name, double rate) {
		this.id = id;
		this.name = name;
		this.rate = rate;
	}

	public Tax() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getRate() {
		return rate;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}
}
