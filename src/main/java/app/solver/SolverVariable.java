/*
 * Holds one variable of a linear constraint solver: its id, row index, value, resolved flag and a
 * growable list of dependents that refer to it. Dependents are added with addDependent. They are
 * notified when the value becomes final through setFinalValue, or when a definition replaces the
 * variable through updateReferences, and both calls then empty the list. reset puts the fields
 * back to their initial values, and compareTo orders variables by id.
 */
package app.solver;

import androidx.constraintlayout.core.LinearSystem;
import java.util.Arrays;

public final class SolverVariable implements Comparable {
    public int id = -1;
    public int rowIndex = -1;
    public int usageCount = 0;
    public boolean resolved = false;
    public float value;
    public final float[] matrix = new float[9];
    public final float[] scratchMatrix = new float[9];
    public SolverDependent[] dependents = new SolverDependent[16];
    public int dependentCount = 0;
    public int pendingCount = 0;
    public VariableType type;
    public boolean inGoal;

    public SolverVariable(VariableType type) {
        this.type = type;
    }

    public final void addDependent(SolverDependent dependent) {
        // Duplicates are found by identity with a linear scan, so adding the same dependent twice
        // keeps a single entry.
        for (int i = 0; i < this.dependentCount; i++) {
            if (this.dependents[i] == dependent) {
                return;
            }
        }
        int count = this.dependentCount;
        SolverDependent[] current = this.dependents;
        // Capacity doubles when the array is full. For example, the 17th add grows 16 slots to 32.
        if (count >= current.length) {
            this.dependents = Arrays.copyOf(current, current.length * 2);
        }
        this.dependents[this.dependentCount] = dependent;
        this.dependentCount++;
    }

    public final void removeDependent(SolverDependent dependent) {
        int count = this.dependentCount;
        for (int i = 0; i < count; i++) {
            if (this.dependents[i] == dependent) {
                // Later entries are shifted left by one to keep their order. For example, removing
                // index 1 of 4 moves entries 2 and 3 down to 1 and 2, and the count becomes 3.
                for (int j = i; j < this.dependentCount - 1; j++) {
                    SolverDependent[] current = this.dependents;
                    current[j] = current[j + 1];
                }
                this.dependentCount--;
                return;
            }
        }
    }

    public final void reset() {
        this.type = VariableType.UNKNOWN;
        this.usageCount = 0;
        this.id = -1;
        this.rowIndex = -1;
        this.value = 0.0f;
        this.resolved = false;
        int count = this.dependentCount;
        // Only used slots are cleared. The array keeps whatever length it has grown to.
        for (int i = 0; i < count; i++) {
            this.dependents[i] = null;
        }
        this.dependentCount = 0;
        this.pendingCount = 0;
        this.inGoal = false;
        Arrays.fill(this.scratchMatrix, 0.0f);
    }

    @Override
    public final int compareTo(Object obj) {
        // Orders by ascending id. For example, ids 3 and 7 give -4, so 3 sorts first.
        return this.id - ((SolverVariable) obj).id;
    }

    public final void setFinalValue(LinearSystem system, float value) {
        this.value = value;
        this.resolved = true;
        int count = this.dependentCount;
        this.rowIndex = -1;
        for (int i = 0; i < count; i++) {
            // Each dependent is notified in the order it was added, with this variable passed as
            // the source.
            this.dependents[i].updateFromVariable(system, this, false);
        }
        // The list is emptied after notification, so a later call does not notify the same
        // dependents again.
        this.dependentCount = 0;
    }

    public final void updateReferences(LinearSystem system, SolverDependent definition) {
        int count = this.dependentCount;
        for (int i = 0; i < count; i++) {
            // Each dependent is given the replacing definition rather than this variable, and the
            // list is then cleared.
            this.dependents[i].updateFromDependent(system, definition, false);
        }
        this.dependentCount = 0;
    }

    @Override
    public final String toString() {
        return "" + this.id;
    }
}
