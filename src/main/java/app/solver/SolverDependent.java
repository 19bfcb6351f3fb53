package app.solver;

import androidx.constraintlayout.core.LinearSystem;

/**
 * What a SolverVariable tells when its value is final or when it is defined by another dependent.
 */
public interface SolverDependent {
    void updateFromVariable(LinearSystem system, SolverVariable variable, boolean removeFromDefinition);

    void updateFromDependent(LinearSystem system, SolverDependent definition, boolean removeFromDefinition);
}
