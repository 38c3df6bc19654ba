package app.sim;

/**
 * The app's screens, in the order of the ordinals that ScreenController switches on.
 */
public enum Screen {
    NONE,
    INTRO,
    MAIN_MENU,
    SIMULATION_CONFIG_APPROACH,
    SIMULATION_CONFIG_RELOCATION,
    SIMULATION,
    SIMULATION_CONTINUE,
    SIMULATION_OVERVIEW,
    USER_GUIDE,
    STATISTICS,
    ABOUT,
    FATAL_ERROR
}
