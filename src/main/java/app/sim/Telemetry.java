/*
 * A snapshot of docking readouts and scores, filled from the simulation and read by the HUD.
 * copyFrom copies array contents into this instance's own arrays, so a copy stays independent of
 * its source. This lets HudView2 draw one snapshot while the loop refills another.
 */
package app.sim;

public class Telemetry {
  public boolean valid = false;
  public boolean[] contacts = { false, false, false };
  public boolean[] latched = { false, false, false };
  public double[] angles = { 0.0, 0.0, 0.0 };
  public double[] positions = { 0.0, 0.0, 0.0 };
  public double range = 0.0;
  public double rangeRate = 0.0;
  public double fillRatio = 0.0;
  public double score = 0.0;
  public double fuelScore = 0.0;
  public double contactScore = 0.0;
  public double finalScore = 0.0;

  public void copyFrom(Telemetry other) {
    valid = other.valid;
    range = other.range;
    rangeRate = other.rangeRate;
    fillRatio = other.fillRatio;

    for (int i = 0; i < 3; ++i) {
      contacts[i] = other.contacts[i];
      latched[i] = other.latched[i];
      angles[i] = other.angles[i];
      positions[i] = other.positions[i];
    }
    score = other.score;
    fuelScore = other.fuelScore;
    contactScore = other.contactScore;
    finalScore = other.finalScore;
  }
}
