/*
 * A value, its rate and four boolean flags, all zero or false at first.
 */
package app.sim;

public class Reading {
  public double value = 0.0;
  public double rate = 0.0;
  public boolean flagA = false;
  public boolean flagB = false;
  public boolean flagC = false;
  public boolean flagD = false;
}
