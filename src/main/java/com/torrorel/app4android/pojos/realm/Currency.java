/*
 * Realm record of a currency keyed by its code, with a display name, a symbol and a rate stored as
 * a double, exposed through plain getters and setters.
 */
package com.torrorel.app4android.pojos.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Currency extends RealmObject {

  @PrimaryKey
  private String code;
  private String name;
  private String symbol;
  /**
   * Stored as a double, so any arithmetic done with it carries floating-point rounding.
   */
  private double rate_to_us;

  public Currency() {
  }

  public Currency(String code, String name, String symbol, double rate_to_us) {
    this.code = code;
    this.name = name;
    this.symbol = symbol;
    this.rate_to_us = rate_to_us;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getSymbol() {
    return symbol;
  }

  public void setSymbol(String symbol) {
    this.symbol = symbol;
  }

  public double getRate_to_us() {
    return rate_to_us;
  }

  public void setRate_to_us(double rate_to_us) {
    this.rate_to_us = rate_to_us;
  }
}
