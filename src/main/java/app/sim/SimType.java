/*
 * Simulation kinds: none, rendezvous and docking, or docking port relocation.
 */
package app.sim;

public enum SimType  {
    NEW_SIM_TYPE_NONE,
    NEW_SIM_TYPE_RENDEZVOUS_AND_DOCKING,
    NEW_SIM_TYPE_PORT_RELOCATION
}
