/*
 * Holds a level, a Timeline and a best rank starting at -1; the name passed to the constructor is
 * not kept.
 */
package app.sim;

public class Achievement {
    public int level;
    public Timeline timeline = new Timeline();
    public int bestRank = -1;
    public static int pendingIndex = -1;
    public static int lastIndex = -1;
    public static int lastScore = -1;

    public Achievement(String name, int level) {
        this.level = level;
    }
}
