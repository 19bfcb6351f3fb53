package app.solver;

/**
 * The kind of a SolverVariable; a reset one is UNKNOWN.
 */
public enum VariableType {
    UNKNOWN
}
