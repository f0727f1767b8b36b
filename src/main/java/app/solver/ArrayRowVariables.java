/*
 * Holds one solver row's terms (variable id and coefficient) as a singly linked list threaded
 * through three parallel arrays. head is the first slot, nextIndex chains the slots and -1 ends
 * the list. Inserts place each term after the last term with a smaller id, keeping ids ascending.
 * New terms take the slot after tail, a freed slot (id -1) or, when none is free, a slot in arrays
 * doubled in size. Each insert and remove also updates the variable's usageCount and its
 * addToRow/removeFromRow link, so variable and row stay in step. Position-based getters walk from
 * head, so they take time linear in size.
 */
package app.solver;

import java.util.Arrays;

public final class ArrayRowVariables implements SolverRow.RowVariables{
    /**
     * Maps a variable id back to its SolverVariable through cache.variables[id]. getVariable,
     * clear and toString rely on it.
     */
    protected final VariableCache cache;
    /**
     * The row passed to addToRow and removeFromRow whenever a term is added or removed.
     */
    private final SolverRow row;
    /**
     * Number of live terms. Every walk stops after size steps as well as at -1.
     */
    int size = 0;
    private int capacity = 8; // Always a power of 2
    private int[] variableIds = new int[capacity];
    /**
     * nextIndex[slot] is the slot of the next term in list order, or -1 for the last term.
     */
    private int[] nextIndex = new int[capacity];
    private float[] values = new float[capacity];
    /**
     * Slot of the first term, or -1 when the row is empty.
     */
    private int head = -1;
    /**
     * While full is false, tail is the last slot handed out and new terms go to tail + 1. Once
     * full, tail is reused only if its id is -1. Otherwise a scan for a free slot or growth
     * follows.
     */
    private int tail = -1;
    private boolean full = false;

    ArrayRowVariables(SolverRow solverRow, VariableCache cache) {
        this.row = solverRow;
        this.cache = cache;
    }

    @Override
    public final float getVariableValue(int index) {
        // index is a position in list order, not a slot or a variable id. A position at or past
        // size gives 0.
        int nextIndex = this.head;
        for (int i = 0; nextIndex != -1 && i < size; i++) {
            if (i == index) {
                return values[nextIndex];
            }
            nextIndex = this.nextIndex[nextIndex];
        }
        return 0;
    }

    @Override
    public final boolean hasVariable(SolverVariable v) {
        if (head == -1) {
            return false;
        }
        int nextIndex = this.head;
        for (int counter = 0; nextIndex != -1 && counter < size; counter++) {
            // Matching is by id, not by object identity.
            if (variableIds[nextIndex] == v.id) {
                return true;
            }
            nextIndex = this.nextIndex[nextIndex];
        }
        return false;
    }

    /**
     * Get the value of the given variable, 0 if not in the row.
     */
    @Override
    public final float getValue(SolverVariable variable) {
        int i = head;
        for (int counter = 0; i != -1 && counter < size; counter++) {
            int idx = variableIds[i];
            if (idx == variable.id) {
                return values[i];
            }
            i = nextIndex[i];
        }
        return 0;
    }

    @Override
    public final void clear() {
        int idx = head;
        for (int i = 0; idx != -1 && i < size; i++) {
            // Each live variable is unlinked from this row. The arrays are kept, and after the
            // reset below the next insert starts again at slot 0.
            SolverVariable variable = cache.variables[variableIds[idx]];
            if (variable != null) {
                variable.removeFromRow(row);
            }
            idx = nextIndex[idx];
        }
        head = -1;
        tail = -1;
        full = false;
        size = 0;
    }

    @Override
    public final float removeVariable(SolverVariable v, boolean removeFromDefinition) {
        if (head == -1) {
            return 0;
        }
        int nextIndex = this.head;
        int previous = -1;
        for (int i = 0; nextIndex != -1 && i < size; i++) {
            if (variableIds[nextIndex] == v.id) {
                // To unlink, head moves forward when this is the first term, and otherwise the
                // predecessor skips this slot.
                if (nextIndex == head) {
                    head = this.nextIndex[nextIndex];
                } else {
                    this.nextIndex[previous] = this.nextIndex[nextIndex];
                }
                if (removeFromDefinition) {
                    v.removeFromRow(row);
                }
                v.usageCount--;
                size--;
                // Marks the slot free with id -1. When the arrays are full, tail points at it so
                // the next insert reuses it.
                variableIds[nextIndex] = -1;
                if (full) {
                    tail = nextIndex;
                }
                // Returns the removed coefficient, or 0 when v is not in the row.
                return values[nextIndex];
            }
            previous = nextIndex;
            nextIndex = this.nextIndex[nextIndex];
        }
        return 0;
    }

    @Override
    public final SolverVariable getVariable(int index) {
        int i = head;
        for (int counter = 0; i != -1 && counter < size; counter++) {
            if (counter == index) {
                // Returns null for a position at or past size.
                return cache.variables[variableIds[i]];
            }
            i = nextIndex[i];
        }
        return null;
    }

    @Override
    public final void addVariable(SolverVariable variable, float value, boolean removeFromDefinition) {
        // Amounts with absolute value below 0.001 are ignored, so adding 0.0005 changes nothing.
        if (value > -0.001F && value < 0.001F) {
            return;
        }
        // Empty list: the variable becomes the head.
        if (head == -1) {
            head = 0;
            values[head] = value;
            variableIds[head] = variable.id;
            nextIndex[head] = -1;
            variable.usageCount++;
            variable.addToRow(row);
            size++;
            if (!full) {
                tail++;
                if (tail >= variableIds.length) {
                    full = true;
                    tail = variableIds.length - 1;
                }
            }
            return;
        }
        int nextIndex = this.head;
        int previous = -1;
        for (int i = 0; nextIndex != -1 && i < size; i++) {
            if (variableIds[nextIndex] == variable.id) {
                // For an existing term the amounts are summed. A sum within ±0.001 snaps to 0 and
                // the term is unlinked. Example: 0.5 + (-0.5005) = -0.0005, which becomes 0 and is
                // removed.
                values[nextIndex] += value;
                if ((values[nextIndex] > -0.001F) && (values[nextIndex] < 0.001F)) {
                    values[nextIndex] = 0;
                }
                if (values[nextIndex] == 0) {
                    if (nextIndex == head) {
                        head = this.nextIndex[nextIndex];
                    } else {
                        this.nextIndex[previous] = this.nextIndex[nextIndex];
                    }
                    if (removeFromDefinition) {
                        variable.removeFromRow(row);
                    }
                    if (full) {
                        tail = nextIndex;
                    }
                    variable.usageCount--;
                    size--;
                }
                return;
            }
            // previous ends at the last term with a smaller id, so the new term keeps ids
            // ascending. For example, ids 2, 5, 9 plus 7 gives 2, 5, 7, 9, and adding 1 makes it
            // the new head.
            if (variableIds[nextIndex] < variable.id) {
                previous = nextIndex;
            }
            nextIndex = this.nextIndex[nextIndex];
        }
        // Slot choice: the slot after tail while not full. When full, tail itself if freed, and
        // otherwise past the end, which forces the scan or growth below.
        int newIndex = tail + 1;
        if (full) {
            if (variableIds[tail] == -1) {
                newIndex = tail;
            } else {
                newIndex = variableIds.length;
            }
        }
        // If no slot past tail is free but size shows a hole, the scan takes the first id of -1
        // from slot 0.
        if (newIndex >= variableIds.length && size < variableIds.length) {
            for (int i = 0; i < variableIds.length; i++) {
                if (variableIds[i] == -1) {
                    newIndex = i;
                    break;
                }
            }
        }
        // Growth example: with capacity 8 and all 8 slots used, the term lands in slot 8 of arrays
        // resized to 16, and tail moves from 7 to 8.
        if (newIndex >= variableIds.length) {
            newIndex = variableIds.length;
            capacity *= 2;
            full = false;
            tail = newIndex - 1;
            values = Arrays.copyOf(values, capacity);
            variableIds = Arrays.copyOf(variableIds, capacity);
            this.nextIndex = Arrays.copyOf(this.nextIndex, capacity);
        }
        variableIds[newIndex] = variable.id;
        values[newIndex] = value;
        if (previous != -1) {
            this.nextIndex[newIndex] = this.nextIndex[previous];
            this.nextIndex[previous] = newIndex;
        } else {
            this.nextIndex[newIndex] = head;
            head = newIndex;
        }
        variable.usageCount++;
        variable.addToRow(row);
        size++;
        if (!full) {
            tail++;
        }
        if (tail >= variableIds.length) {
            full = true;
            tail = variableIds.length - 1;
        }
    }

    @Override
    public final void divideRow(float definitionValue) {
        int i = head;
        for (int counter = 0; i != -1 && counter < size; counter++) {
            // Divides every coefficient. Float division by 0 yields infinities or NaN, not an
            // exception.
            values[i] /= definitionValue;
            i = nextIndex[i];
        }
    }

    @Override
    public final void setVariable(SolverVariable v, float value) {
        // Exactly 0 removes the term and its row link. Any other value, even a tiny one, is
        // stored, unlike in addVariable.
        if (value == 0) {
            removeVariable(v, true);
            return;
        }
        if (head == -1) {
            head = 0;
            values[head] = value;
            variableIds[head] = v.id;
            nextIndex[head] = -1;
            v.usageCount++;
            v.addToRow(row);
            size++;
            if (!full) {
                tail++;
                if (tail >= variableIds.length) {
                    full = true;
                    tail = variableIds.length - 1;
                }
            }
            return;
        }
        int nextIndex = this.head;
        int previous = -1;
        for (int i = 0; nextIndex != -1 && i < size; i++) {
            if (variableIds[nextIndex] == v.id) {
                // An existing term is overwritten without changing usageCount or the row link.
                values[nextIndex] = value;
                return;
            }
            if (variableIds[nextIndex] < v.id) {
                previous = nextIndex;
            }
            nextIndex = this.nextIndex[nextIndex];
        }
        int newIndex = tail + 1;
        if (full) {
            if (variableIds[tail] == -1) {
                newIndex = tail;
            } else {
                newIndex = variableIds.length;
            }
        }
        if (newIndex >= variableIds.length && size < variableIds.length) {
            for (int i = 0; i < variableIds.length; i++) {
                if (variableIds[i] == -1) {
                    newIndex = i;
                    break;
                }
            }
        }
        if (newIndex >= variableIds.length) {
            newIndex = variableIds.length;
            capacity *= 2;
            full = false;
            tail = newIndex - 1;
            values = Arrays.copyOf(values, capacity);
            variableIds = Arrays.copyOf(variableIds, capacity);
            this.nextIndex = Arrays.copyOf(this.nextIndex, capacity);
        }
        variableIds[newIndex] = v.id;
        values[newIndex] = value;
        if (previous != -1) {
            this.nextIndex[newIndex] = this.nextIndex[previous];
            this.nextIndex[previous] = newIndex;
        } else {
            this.nextIndex[newIndex] = head;
            head = newIndex;
        }
        v.usageCount++;
        v.addToRow(row);
        size++;
        if (!full) {
            tail++;
        }
        // Unlike addVariable, full is also set when size reaches the array length.
        if (size >= variableIds.length) {
            full = true;
        }
        if (tail >= variableIds.length) {
            full = true;
            tail = variableIds.length - 1;
        }
    }

    @Override
    public final float substitute(SolverRow solverRow, boolean removeFromDefinition) {
        // Example: this row has x with coefficient 2, and solverRow defines x with terms y:3 and
        // z:-1. x is removed and y:6 and z:-2 are merged in, so an existing y:-6 cancels out. The
        // method returns 2, and if x is absent the value is 0 and every add is skipped.
        float value = getValue(solverRow.variable);
        removeVariable(solverRow.variable, removeFromDefinition);
        SolverRow.RowVariables variables = solverRow.variables;
        int count = variables.getSize();
        for (int i = 0; i < count; i++) {
            SolverVariable solverVariable = variables.getVariable(i);
            float amount = variables.getValue(solverVariable);
            float addedValue = value * amount;
            addVariable(solverVariable, addedValue, removeFromDefinition);
        }
        return value;
    }

    @Override
    public final void invertRow() {
        int nextIndex = this.head;
        for (int i = 0; nextIndex != -1 && i < size; i++) {
            // Negates every coefficient in place, keeping the order.
            values[nextIndex] *= -1;
            nextIndex = this.nextIndex[nextIndex];
        }
    }

    @Override
    public final String toString() {
        String result = "";
        int nextIndex = this.head;
        for (int i = 0; nextIndex != -1 && i < size; i++) {
            // Each term adds " -> ", its value, " : " and the variable's string, in list order. An
            // empty row gives an empty string.
            result += " -> ";
            result += values[nextIndex] + " : ";
            result += cache.variables[variableIds[nextIndex]];
            nextIndex = this.nextIndex[nextIndex];
        }
        return result;
    }

    @Override
    public final int getSize() {
        return size;
    }
}
