/*
 * Builds, solves and serves 9×9 Sudoku puzzles kept in three position-aligned structures: the
 * digit grid, a FlagSet of nine candidate flags per cell, and the full solution. The level
 * constructor loads a complete grid, relabels its digits, and then hands it to generatePuzzle.
 * generatePuzzle blanks cells one at a time, keeping a blank only when solve() on a rebuilt copy
 * counts exactly one solution, then tops the clues back up to a per-level minimum from the stored
 * solution. Transposition and band- or stack-preserving swaps then move grid, solution and
 * candidates together. Placing a digit clears it from its row, column and block and empties the
 * placed cell's own flags, and the solver's counting loops rely on that.
 */
package unnamed;

/**
 * Core Sudoku engine: holds a 9×9 grid, maintains candidate flag sets per
 * cell, solves puzzles using a hybrid constraint-propagation + backtracking
 * solver, and can generate new puzzles by starting from a complete valid
 * grid and removing cells under a uniqueness constraint.
 *
 * <p>Candidate flags encode which digits {@code 1–9} remain possible for
 * each cell, enabling both naked-single and hidden-single propagation
 * before falling back to depth-first search.
 */
public final class SudokuBoard {

    /** The 9×9 grid: 0 represents an empty cell, 1–9 is the assigned digit. */
    private byte[][] cells;

    /** The complete solution grid, filled in during puzzle generation. */
    private byte[][] solution;

    /**
     * When false the solver stops at the first solution found; when true it
     * keeps searching so that solutions can be counted.
     */
    private boolean firstOnly;

    /** When true the solver aborts once a second solution is discovered. */
    private boolean limitSolutions;

    /** Running count of solutions found by the solver. */
    private int solutionCount;

    /** Internal effort counter used to estimate puzzle difficulty. */
    private int effort;

    /** Extra counter carried along when boards are copied. */
    private int stamp;

    /** Per-cell candidate flag sets (9 digits each). */
    private FlagSet[][] candidates;

    /** Level of difficulty
     * 0 is easy
     * 1 is medium
     * 2 is hard
     */
    private byte level;

    /**
     * Copies this board's grid, candidates and flags into a new board.
     * The solution grid is not copied.
     *
     * @return an independent snapshot of the current state
     */
    private SudokuBoard copy() {
        // The no-argument constructor already allocates fresh arrays and all-true candidates, so
        // only values need copying here; dup.level keeps that constructor's 0 because level is not
        // copied.
        SudokuBoard dup = new SudokuBoard();
        dup.solved = this.solved;
        dup.firstOnly = this.firstOnly;
        dup.limitSolutions = this.limitSolutions;
        dup.solutionCount = this.solutionCount;
        dup.effort = this.effort;
        dup.stamp = this.stamp;
        for (byte r = 0; r < 9; ++r) {
            for (byte col = 0; col < 9; ++col) {
                dup.cells[r][col] = this.cells[r][col];
                // A new boolean[9] per cell, filled by arraycopy, is what goes to setFlags, so the
                // duplicate is never handed an array obtained from this board's getFlags; this is
                // what lets solve() try several digits on separate copies of one board.
                boolean[] flags = new boolean[9];
                System.arraycopy(this.candidates[r][col].getFlags(), 0, flags, 0, 9);
                dup.candidates[r][col].setFlags(flags);
            }
        }
        return dup;
    }

    /**
     * Copies the grid, candidates and flags of {@code other} into this board.
     * Does not copy the solution grid or {@link #level}.
     *
     * @param other the board to copy from
     */
    private void copyFrom(SudokuBoard other) {
        // Overwrites this board's own cell rows and FlagSet objects in place instead of taking
        // other's arrays, so a reference obtained earlier through getCells still sees the new
        // values afterwards.
        this.solved = other.solved;
        this.firstOnly = other.firstOnly;
        this.limitSolutions = other.limitSolutions;
        this.solutionCount = other.solutionCount;
        this.effort = other.effort;
        this.stamp = other.stamp;
        for (byte r = 0; r < 9; ++r) {
            for (byte col = 0; col < 9; ++col) {
                this.cells[r][col] = other.cells[r][col];
                // As in copy, each cell gets a fresh flags array rather than the one returned by
                // other's getFlags; solve() calls this method to adopt a successful trial branch.
                boolean[] flags = new boolean[9];
                System.arraycopy(other.candidates[r][col].getFlags(), 0, flags, 0, 9);
                this.candidates[r][col].setFlags(flags);
            }
        }
    }

    /**
     * Creates an empty board with all cell candidates set to all nine digits.
     */
    public SudokuBoard() {
        // initArrays must run before anything else because cells, solution and candidates stay
        // null until it allocates them.
        this.initArrays();
        this.resetCounters();
        this.level = 0;
    }

    /**
     * Creates a board and generates a random puzzle with the given difficulty level.
     * Loads a base grid (from level-specific or general templates), shuffles the digits,
     * lets {@link #generatePuzzle()} remove cells and assign candidates, then transposes
     * the grid and swaps rows/columns/bands for variety.
     *
     * @param level difficulty (0=easy, 1=medium, 2=hard)
     */
    public SudokuBoard(byte level) {
        // level is stored before generation because generatePuzzle reads it to pick the minimum
        // clue count.
        this.level = level;
        switch (level) {
            case 0 -> {
                byte[][] seed = new byte[9][9];
                // seedChoice selects one of the ten inline grids; only results 1 to 10 match a
                // case, and any other value reaches the empty default with seed still all zeros.
                int seedChoice = ArabicText.nextInt(10) + 1;
                switch (seedChoice) {
                    case 1 -> seed = new byte[][] {
                            { 6, 4, 8, 7, 1, 3, 9, 5, 2 }, { 1, 5, 7, 9, 2, 6, 4, 8, 3 },
                            { 3, 2, 9, 8, 4, 5, 7, 6, 1 }, { 5, 9, 2, 1, 6, 4, 8, 3, 7 },
                            { 8, 6, 4, 5, 3, 7, 2, 1, 9 }, { 7, 1, 3, 2, 8, 9, 5, 4, 6 },
                            { 4, 7, 1, 3, 5, 2, 6, 9, 8 }, { 9, 3, 6, 4, 7, 8, 1, 2, 5 },
                            { 2, 8, 5, 6, 9, 1, 3, 7, 4 } };
                    case 2 -> seed = new byte[][] {
                            { 3, 4, 9, 5, 6, 7, 8, 2, 1 }, { 1, 6, 2, 3, 9, 8, 7, 5, 4 },
                            { 5, 7, 8, 4, 2, 1, 9, 3, 6 }, { 7, 5, 4, 9, 8, 2, 6, 1, 3 },
                            { 6, 8, 3, 1, 5, 4, 2, 9, 7 }, { 9, 2, 1, 6, 7, 3, 5, 4, 8 },
                            { 8, 1, 7, 2, 4, 5, 3, 6, 9 }, { 4, 9, 5, 8, 3, 6, 1, 7, 2 },
                            { 2, 3, 6, 7, 1, 9, 4, 8, 5 } };
                    case 3 -> seed = new byte[][] {
                            { 6, 4, 8, 7, 1, 3, 9, 5, 2 }, { 1, 5, 7, 9, 2, 6, 4, 8, 3 },
                            { 3, 2, 9, 8, 4, 5, 7, 6, 1 }, { 5, 9, 2, 1, 6, 4, 8, 3, 7 },
                            { 8, 6, 4, 5, 3, 7, 2, 1, 9 }, { 7, 1, 3, 2, 8, 9, 5, 4, 6 },
                            { 4, 7, 1, 3, 5, 2, 6, 9, 8 }, { 9, 3, 6, 4, 7, 8, 1, 2, 5 },
                            { 2, 8, 5, 6, 9, 1, 3, 7, 4 } };
                    case 4 -> seed = new byte[][] {
                            { 3, 9, 8, 6, 5, 2, 7, 4, 1 }, { 6, 1, 5, 4, 7, 8, 2, 3, 9 },
                            { 2, 7, 4, 3, 1, 9, 6, 5, 8 }, { 4, 8, 3, 5, 2, 1, 9, 6, 7 },
                            { 7, 2, 6, 9, 8, 3, 4, 1, 5 }, { 9, 5, 1, 7, 6, 4, 8, 2, 3 },
                            { 5, 6, 2, 1, 9, 7, 3, 8, 4 }, { 1, 4, 7, 8, 3, 6, 5, 9, 2 },
                            { 8, 3, 9, 2, 4, 5, 1, 7, 6 } };
                    case 5 -> seed = new byte[][] {
                            { 7, 2, 4, 1, 9, 5, 8, 6, 3 }, { 5, 6, 1, 2, 8, 3, 4, 9, 7 },
                            { 9, 3, 8, 6, 4, 7, 2, 5, 1 }, { 1, 8, 9, 7, 5, 6, 3, 2, 4 },
                            { 2, 5, 6, 3, 1, 4, 7, 8, 9 }, { 4, 7, 3, 9, 2, 8, 6, 1, 5 },
                            { 6, 4, 5, 8, 3, 9, 1, 7, 2 }, { 8, 9, 2, 4, 7, 1, 5, 3, 6 },
                            { 3, 1, 7, 5, 6, 2, 9, 4, 8 } };
                    case 6 -> seed = new byte[][] {
                            { 1, 2, 3, 4, 5, 6, 7, 8, 9 }, { 4, 5, 6, 7, 8, 9, 1, 2, 3 },
                            { 7, 8, 9, 1, 2, 3, 4, 5, 6 }, { 2, 3, 4, 5, 6, 7, 8, 9, 1 },
                            { 5, 6, 7, 8, 9, 1, 2, 3, 4 }, { 8, 9, 1, 2, 3, 4, 5, 6, 7 },
                            { 3, 4, 5, 6, 7, 8, 9, 1, 2 }, { 6, 7, 8, 9, 1, 2, 3, 4, 5 },
                            { 9, 1, 2, 3, 4, 5, 6, 7, 8 } };
                    case 7 -> seed = new byte[][] {
                            { 1, 7, 9, 6, 8, 5, 4, 2, 3 }, { 2, 4, 6, 3, 1, 7, 9, 5, 8 },
                            { 8, 3, 5, 4, 2, 9, 1, 6, 7 }, { 9, 2, 4, 1, 5, 8, 7, 3, 6 },
                            { 7, 5, 3, 9, 6, 4, 2, 8, 1 }, { 6, 8, 1, 2, 7, 3, 5, 9, 4 },
                            { 4, 1, 8, 5, 9, 6, 3, 7, 2 }, { 3, 9, 7, 8, 4, 2, 6, 1, 5 },
                            { 5, 6, 2, 7, 3, 1, 8, 4, 9 } };
                    case 8 -> seed = new byte[][] {
                            { 6, 9, 1, 7, 8, 3, 4, 2, 5 }, { 2, 7, 8, 5, 1, 4, 3, 6, 9 },
                            { 4, 5, 3, 9, 2, 6, 7, 8, 1 }, { 1, 6, 9, 3, 7, 2, 8, 5, 4 },
                            { 3, 8, 7, 4, 6, 5, 1, 9, 2 }, { 5, 2, 4, 1, 9, 8, 6, 7, 3 },
                            { 9, 1, 5, 8, 4, 7, 2, 3, 6 }, { 8, 3, 6, 2, 5, 1, 9, 4, 7 },
                            { 7, 4, 2, 6, 3, 9, 5, 1, 8 } };
                    case 9 -> seed = new byte[][] {
                            { 9, 6, 1, 2, 8, 5, 7, 3, 4 }, { 5, 2, 4, 7, 3, 1, 9, 6, 8 },
                            { 3, 8, 7, 6, 4, 9, 2, 5, 1 }, { 1, 7, 5, 4, 6, 2, 8, 9, 3 },
                            { 2, 3, 6, 9, 1, 8, 4, 7, 5 }, { 8, 4, 9, 5, 7, 3, 6, 1, 2 },
                            { 7, 9, 2, 1, 5, 4, 3, 8, 6 }, { 4, 5, 3, 8, 9, 6, 1, 2, 7 },
                            { 6, 1, 8, 3, 2, 7, 5, 4, 9 } };
                    case 10 -> seed = new byte[][] {
                            { 2, 4, 5, 6, 7, 9, 8, 3, 1 }, { 3, 6, 7, 5, 8, 1, 4, 2, 9 },
                            { 8, 1, 9, 2, 3, 4, 6, 5, 7 }, { 4, 7, 8, 9, 5, 6, 2, 1, 3 },
                            { 9, 2, 1, 3, 4, 8, 7, 6, 5 }, { 6, 5, 3, 7, 1, 2, 9, 8, 4 },
                            { 7, 8, 2, 1, 9, 5, 3, 4, 6 }, { 1, 9, 6, 4, 2, 3, 5, 7, 8 },
                            { 5, 3, 4, 8, 6, 7, 1, 9, 2 } };
                    default -> {
                    }
                }
                // fillFrom resets the board and replays the seed through placeAndPropagate, giving
                // the complete grid that shuffleDigits and generatePuzzle expect.
                this.fillFrom(seed);
            }
            // Levels 1 and 2 draw from the two separate sets of ten grids defined further down.
            case 1 ->
                this.loadRandomGridB();
            case 2 ->
                this.loadRandomGridA();
            default -> {
            }
        }
        // Order matters: digits are relabelled while the grid is still complete, since
        // shuffleDigits maps each cell through digits[value - 1] and an empty cell would index -1;
        // generatePuzzle then copies the relabelled grid as the solution.
        this.shuffleDigits();
        this.generatePuzzle();
        // These transforms run after generation so they can move cells, solution and candidates
        // together; each maps rows, columns and blocks onto rows, columns and blocks, so the
        // puzzle's solution count is unchanged.
        this.transpose();
        // rb equal to 1 swaps two rows inside one band and any other value swaps two columns
        // inside one stack; bb below chooses between swapping whole bands and whole stacks the
        // same way.
        int rb = ArabicText.nextInt(2) + 1;
        if (rb == 1) {
            this.swapRowsInBand();
        } else {
            this.swapColumnsInStack();
        }
        int bb = ArabicText.nextInt(2) + 1;
        if (bb == 1) {
            this.swapRowBands();
        } else {
            this.swapColumnStacks();
        }
    }

    /**
     * Returns a defensive copy of the current grid.
     *
     * @return 9×9 byte array with the placed values
     */
    public final byte[][] copyCells() {
        // Unlike getCells, this returns new row arrays, so the caller may modify the result
        // without affecting the board.
        byte[][] result = new byte[9][9];
        for (byte i = 0; i < 9; ++i) {
            System.arraycopy(this.cells[i], 0, result[i], 0, 9);
        }
        return result;
    }

    // ---- initialisation ----

    /**
     * Allocates all internal arrays and initialises every cell with all nine
     * candidate flags set to {@code true}.
     */
    private void initArrays() {
        // Replaces all three arrays outright, so fillFrom and generatePuzzle get a blank grid, a
        // zeroed solution and new FlagSet objects; anything held from an earlier getCells or
        // getSolution keeps pointing at the old arrays.
        this.cells = new byte[9][9];
        this.solution = new byte[9][9];
        this.candidates = new FlagSet[9][9];
        // One all-true array is built and the same array object is passed to each of the 81
        // FlagSet constructors together with that cell's row and column.
        boolean[] allTrue = new boolean[9];
        for (byte i = 0; i < 9; ++i) {
            allTrue[i] = true;
        }
        for (byte i = 0; i < 9; ++i) {
            for (byte j = 0; j < 9; ++j) {
                this.cells[i][j] = 0;
                this.candidates[i][j] = new FlagSet(i, j, allTrue);
            }
        }
    }

    /**
     * Resets all solver bookkeeping fields to their initial state.
     */
    private void resetCounters() {
        // stamp and level are not touched here, so they survive fillFrom and every rebuild inside
        // generatePuzzle.
        this.firstOnly = false;
        this.limitSolutions = false;
        this.solutionCount = 0;
        this.solved = false;
        this.effort = 0;
    }

    // ---- constraint propagation ----

    /**
     * Places {@code value} at {@code (row, col)} and recursively propagates the
     * elimination through row, column, and 3×3 block candidate flags.
     *
     * <p>After eliminating candidates, naked singles are automatically filled in.
     *
     * @param value the digit to place (1–9)
     * @param row   target row index
     * @param col   target column index
     */
    private void placeAndPropagate(byte value, byte row, byte col) {
        // No check that value is still a candidate is made here; fillFrom and generatePuzzle test
        // isSet before calling, and the naked and hidden single paths in solve() pass digits whose
        // flag they found set.
        this.cells[row][col] = value;
        // The flag index is value - 1: placing 7 clears flag 6 in all nine cells of the row and
        // all nine of the column, the placed cell included.
        for (byte k = 0; k < 9; ++k) {
            this.candidates[row][k].clearFlag((byte) (value - 1));
            this.candidates[k][col].clearFlag((byte) (value - 1));
        }
        // Block origin by integer division: row 4, col 7 gives blockR = 3 * (4 / 3) = 3 and blockC
        // = 3 * (7 / 3) = 6, so the block spans rows 3–5 and columns 6–8.
        byte blockR = (byte) (3 * (row / 3));
        byte blockC = (byte) (3 * (col / 3));
        for (byte r = blockR; r < blockR + 3; ++r) {
            for (byte c = blockC; c < blockC + 3; ++c) {
                this.candidates[r][c].clearFlag((byte) (value - 1));
            }
        }
        // Emptying the placed cell's own flags marks it as closed: the hidden-single counts in
        // solve() scan flags without checking cells, and fillFrom and generatePuzzle skip a cell
        // whose digit flag is already clear, which stops a cascaded cell being placed twice.
        for (byte d = 0; d < 9; ++d) {
            this.candidates[row][col].clearFlag(d);
        }

        // Only the row, column and block just changed are rescanned, since no other cell lost a
        // flag; each cell whose findSingleSetIndex result is non-negative is placed recursively
        // with that result, which can spread the cascade further.
        for (byte mc = 0; mc < 9; ++mc) {
            byte single;
            if ((single = this.candidates[row][mc].findSingleSetIndex()) >= 0) {
                this.placeAndPropagate(single, row, mc);
            }
            if ((single = this.candidates[mc][col].findSingleSetIndex()) >= 0) {
                this.placeAndPropagate(single, mc, col);
            }
        }
        // The block gets its own scan because its cells outside this row and column also lost the
        // digit.
        for (byte r = blockR; r < blockR + 3; ++r) {
            for (byte c = blockC; c < blockC + 3; ++c) {
                byte single;
                if ((single = this.candidates[r][c].findSingleSetIndex()) >= 0) {
                    this.placeAndPropagate(single, r, c);
                }
            }
        }
    }

    /**
     * Places a digit and clears the affected candidates without filling in
     * naked singles. Used when rebuilding the reduced puzzle so that the
     * removed cells stay empty.
     *
     * @param value the digit to place (1–9)
     * @param row   target row index
     * @param col   target column index
     */
    private void placeSimple(byte value, byte row, byte col) {
        // The random top-up clues in generatePuzzle also come through here, so adding one clue
        // never fills neighbouring cells and countFilled rises by exactly one per call.
        this.cells[row][col] = value;
        for (int k = 0; k < 9; ++k) {
            this.candidates[row][k].clearFlag((byte) (value - 1));
            this.candidates[k][col].clearFlag((byte) (value - 1));
        }
        byte blockR = (byte) (3 * (row / 3));
        byte blockC = (byte) (3 * (col / 3));
        for (byte r = blockR; r < blockR + 3; ++r) {
            for (byte c = blockC; c < blockC + 3; ++c) {
                this.candidates[r][c].clearFlag((byte) (value - 1));
            }
        }
        for (byte d = 0; d < 9; ++d) {
            this.candidates[row][col].clearFlag(d);
        }
    }

    // ---- solving ----

    /**
     * Returns {@code true} if any empty cell has no remaining candidates.
     */
    private boolean hasDeadEnd() {
        // Only empty cells are tested, because a filled cell has all its flags cleared and would
        // otherwise look like a dead end; a single empty cell with no flag means the current
        // placements cannot be completed.
        for (byte i = 0; i < 9; ++i) {
            for (byte j = 0; j < 9; ++j) {
                if (this.cells[i][j] != 0)
                    continue;
                boolean any = false;
                for (byte d = 0; d < 9; ++d) {
                    any |= this.candidates[i][j].isSet(d);
                }
                if (!any)
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns {@code true} when every cell contains a value (no zeros remain).
     */
    public final boolean isComplete() {
        // Tests for zeros only, not for clashes, so a full grid containing a conflict still counts
        // as complete.
        for (byte r = 0; r < 9; ++r) {
            for (byte c = 0; c < 9; ++c) {
                if (this.cells[r][c] == 0)
                    return false;
            }
        }
        return true;
    }

    /**
     * Set to false by resetCounters and carried by copy and copyFrom together with the other
     * solver bookkeeping.
     */
    private boolean solved;

    /**
     * Hybrid solver: first applies constraint propagation (naked/hidden singles),
     * then falls back to candidate-ordered backtracking for remaining cells.
     *
     * @return {@code true} if a valid solution was found
     */
    private boolean solve() {
        // Phase one repeats naked-single and hidden-single passes until a full pass places
        // nothing; effort grows by 2 per placement here and by 1 for each of the two sub-passes
        // that places nothing, so the final idle pass adds 2.
        boolean progress = true;
        while (progress) {
            progress = false;

            for (byte i = 0; i < 9; ++i) {
                for (byte j = 0; j < 9; ++j) {
                    if (this.cells[i][j] != 0)
                        continue;
                    byte count = 0;
                    byte singleIdx = 0;
                    for (byte d = 0; d < 9; ++d) {
                        if (this.candidates[i][j].isSet(d)) {
                            ++count;
                            singleIdx = d;
                        }
                    }
                    // singleIdx ends as the last set flag, which is the only one when count is 1,
                    // so the digit placed is singleIdx + 1; for example, only flag 4 set places 5.
                    if (count == 1) {
                        this.placeAndPropagate((byte) (singleIdx + 1), i, j);
                        this.effort += 2;
                        progress = true;
                    }
                }
            }
            if (!progress) {
                this.effort++;
            }
            boolean hiddenProgress = false;
            for (byte i = 0; i < 9; ++i) {
                // Per-row tally of how many empty cells still allow each digit; a digit already
                // placed in the row is set to 10 so it can never read as exactly 1.
                byte[] occurrences = new byte[9];
                for (byte d = 0; d < 9; ++d) {
                    occurrences[d] = 0;
                }
                for (byte j = 0; j < 9; ++j) {
                    if (this.cells[i][j] == 0) {
                        for (byte d = 0; d < 9; ++d) {
                            if (this.candidates[i][j].isSet(d)) {
                                ++occurrences[d];
                            }
                        }
                    } else {
                        occurrences[this.cells[i][j] - 1] = 10;
                    }
                }
                for (byte d = 0; d < 9; ++d) {
                    // A count of exactly 1 is a hidden single: the digit has one possible cell in
                    // this row, and placeAndPropagate then clears it from the rest of the row, so
                    // the inner loop places it once.
                    if (occurrences[d] != 1)
                        continue;
                    for (byte j = 0; j < 9; ++j) {
                        if (this.candidates[i][j].isSet(d)) {
                            this.placeAndPropagate((byte) (d + 1), i, j);
                            this.effort += 2;
                        }
                    }
                    // For rows, progress is flagged for every digit counted once even if an
                    // earlier placement in this pass already removed its flag; the next pass
                    // recounts from the current flags.
                    hiddenProgress = true;
                }
            }
            // Columns use the same tally, but here progress is flagged only when a placement
            // actually happens.
            for (byte j = 0; j < 9; ++j) {
                byte[] occurrences = new byte[9];
                for (byte d = 0; d < 9; ++d) {
                    occurrences[d] = 0;
                }
                for (byte i = 0; i < 9; ++i) {
                    if (this.cells[i][j] == 0) {
                        for (byte d = 0; d < 9; ++d) {
                            if (this.candidates[i][j].isSet(d)) {
                                ++occurrences[d];
                            }
                        }
                    } else {
                        occurrences[this.cells[i][j] - 1] = 10;
                    }
                }
                for (byte d = 0; d < 9; ++d) {
                    if (occurrences[d] != 1)
                        continue;
                    for (byte i = 0; i < 9; ++i) {
                        if (this.candidates[i][j].isSet(d)) {
                            this.placeAndPropagate((byte) (d + 1), i, j);
                            this.effort += 2;
                            hiddenProgress = true;
                        }
                    }
                }
            }
            // Blocks are numbered 0–8 row-major: blk 5 gives blkR = 3 * (5 / 3) = 3 and blkC = 3 *
            // (5 % 3) = 6.
            for (byte blk = 0; blk < 9; ++blk) {
                byte blkR = (byte) (3 * (blk / 3));
                byte blkC = (byte) (3 * (blk % 3));
                byte[] occurrences = new byte[9];
                for (byte d = 0; d < 9; ++d) {
                    occurrences[d] = 0;
                }
                for (byte k = 0; k < 9; ++k) {
                    // Within a block k walks down each column first: for blk 5, k = 4 maps to i =
                    // 3 + 4 % 3 = 4 and j = 6 + 4 / 3 = 7.
                    byte i = (byte) (blkR + k % 3);
                    byte j = (byte) (blkC + k / 3);
                    if (this.cells[i][j] == 0) {
                        for (byte d = 0; d < 9; ++d) {
                            if (this.candidates[i][j].isSet(d)) {
                                ++occurrences[d];
                            }
                        }
                    } else {
                        occurrences[this.cells[i][j] - 1] = 10;
                    }
                }
                for (byte d = 0; d < 9; ++d) {
                    if (occurrences[d] != 1)
                        continue;
                    for (byte k = 0; k < 9; ++k) {
                        byte i = (byte) (blkR + k % 3);
                        byte j = (byte) (blkC + k / 3);
                        if (this.candidates[i][j].isSet(d)) {
                            this.placeAndPropagate((byte) (d + 1), i, j);
                            this.effort += 2;
                            hiddenProgress = true;
                        }
                    }
                }
            }

            if (!hiddenProgress) {
                this.effort++;
            }
            // Either kind of placement keeps the loop going, since any placement can create new
            // singles elsewhere.
            progress |= hiddenProgress;
        }
        // Phase two sweeps each digit over columns, rows and blocks for single candidate positions
        // until a sweep places nothing; these counts include filled cells, which works only
        // because placement empties their flags, and placements here add nothing to effort.
        while (!this.isComplete()) {
            boolean advanced = false;

            for (byte d = 0; d < 9; ++d) {
                for (byte j = 0; j < 9; ++j) {
                    byte count = 0;
                    for (byte i = 0; i < 9; ++i) {
                        if (this.candidates[i][j].isSet(d))
                            ++count;
                    }
                    if (count == 1) {
                        for (byte i = 0; i < 9; ++i) {
                            if (this.candidates[i][j].isSet(d)) {
                                this.placeAndPropagate((byte) (d + 1), i, j);
                                advanced = true;
                            }
                        }
                    }
                }
                for (byte i = 0; i < 9; ++i) {
                    byte count = 0;
                    for (byte j = 0; j < 9; ++j) {
                        if (this.candidates[i][j].isSet(d))
                            ++count;
                    }
                    if (count == 1) {
                        for (byte j = 0; j < 9; ++j) {
                            if (this.candidates[i][j].isSet(d)) {
                                this.placeAndPropagate((byte) (d + 1), i, j);
                                advanced = true;
                            }
                        }
                    }
                }
                // lastR and lastC keep the most recent cell in the block with the digit's flag
                // set, which is the only such cell when count ends at 1.
                byte lastR = 0;
                byte lastC = 0;
                for (byte br = 0; br < 3; ++br) {
                    for (byte bc = 0; bc < 3; ++bc) {
                        byte count = 0;
                        for (byte i = (byte) (br * 3); i < br * 3 + 3; ++i) {
                            for (byte j = (byte) (bc * 3); j < bc * 3 + 3; ++j) {
                                if (this.candidates[i][j].isSet(d)) {
                                    ++count;
                                    lastR = i;
                                    lastC = j;
                                }
                            }
                        }
                        if (count == 1) {
                            this.placeAndPropagate((byte) (d + 1), lastR, lastC);
                            advanced = true;
                        }
                    }
                }
            }
            // The loop may stop with empty cells left; the checks below then decide between
            // failure, success and branching.
            if (!advanced) {
                break;
            }
        }
        // A dead end means the placements so far, including any guess that produced this board,
        // contradict each other.
        if (this.hasDeadEnd()) {
            return false;
        }
        // A full grid without contradiction counts one solution; solutionCount was copied from the
        // parent board, so it accumulates across the whole search tree.
        if (this.isComplete()) {
            ++this.solutionCount;
            return true;
        }
        if (this.hasDeadEnd()) {
            return false;
        }
        // Each branching step adds 7 to effort; best starts as a blank placeholder and is replaced
        // by each successful trial while counting.
        this.effort += 7;
        SudokuBoard best = new SudokuBoard();
        boolean found = false;
        // Branching uses only the first empty cell in row-major order: every candidate digit for
        // that cell is tried and the method returns after it, leaving deeper cells to the
        // recursive calls.
        for (byte i = 0; i < 9; ++i) {
            for (byte j = 0; j < 9; ++j) {
                if (this.cells[i][j] != 0)
                    continue;
                for (byte d = 0; d < 9; ++d) {
                    if (!this.candidates[i][j].isSet(d))
                        continue;
                    // copy() gives the trial its own grid and flags, so a failed guess leaves this
                    // board unchanged for the next digit.
                    SudokuBoard trial = this.copy();
                    trial.placeAndPropagate((byte) (d + 1), i, j);
                    boolean trialSolved = trial.solve();
                    // trial started with this board's effort, so copying it back keeps one running
                    // total across all branches, failed ones included.
                    this.effort = trial.effort;
                    if (!trialSolved)
                        continue;
                    found = true;
                    // With firstOnly false the first successful branch is adopted and returned at
                    // once; with it true, the branch's solutionCount, which already includes
                    // earlier siblings, is taken over and the search continues.
                    if (!this.firstOnly) {
                        this.copyFrom(trial);
                        return true;
                    }
                    this.solutionCount = trial.solutionCount;
                    // With limitSolutions set, a second solution ends the search without adopting
                    // any trial, since generatePuzzle reads only the count. Example: first branch
                    // solves, count 1; second branch solves, count 2, return.
                    if (this.limitSolutions && this.solutionCount > 1) {
                        return true;
                    }
                    best = trial;
                }
                // While counting, the board ends up holding the last successful branch; found
                // stays false when every digit for this cell failed.
                if (found) {
                    this.copyFrom(best);
                }
                return found;
            }
        }
        return false;
    }

    /**
     * Counts the number of non-empty cells.
     *
     * @return fill count in 0–81
     */
    private int countFilled() {
        // A byte is enough here because the count never exceeds 81.
        byte filled = 0;
        for (byte r = 0; r < 9; ++r) {
            for (byte c = 0; c < 9; ++c) {
                if (this.cells[r][c] != 0)
                    ++filled;
            }
        }
        return filled;
    }

    /**
     * Generates a playable puzzle from a fully solved grid: iteratively removes
     * cells whose clearing still yields exactly one solution, rebuilds the board
     * from the remaining clues, stores the full grid as the solution and then
     * adds random clues from the solution until the level's minimum count is reached.
     */
    private void generatePuzzle() {
        // Expects this.cells to hold a complete grid: it seeds solvedGrid, which is thinned in
        // place, and through backup becomes the stored solution.
        byte[][] solvedGrid = new byte[9][9];
        byte[][] backup = new byte[9][9];
        SudokuBoard probe = new SudokuBoard();
        for (byte r = 0; r < 9; ++r) {
            System.arraycopy(this.cells[r], 0, solvedGrid[r], 0, 9);
        }
        // Cells are tried one at a time in row-major order and removals are kept greedily, so
        // whether a later cell can be blanked depends on which earlier cells already were.
        for (byte i = 0; i < 9; ++i) {
            for (byte j = 0; j < 9; ++j) {
                byte saved = solvedGrid[i][j];
                solvedGrid[i][j] = 0;

                // probe is rebuilt from scratch for every cell so that no flags or counters from
                // the previous test carry into this one.
                probe.initArrays();
                probe.resetCounters();

                for (byte r = 0; r < 9; ++r) {
                    for (byte c = 0; c < 9; ++c) {
                        byte v;
                        // The isSet test skips a clue whose cell the cascade has already filled,
                        // since its flags are then all cleared, preventing a second placement of
                        // that cell.
                        if ((v = solvedGrid[r][c]) <= 0 || !probe.candidates[r][c].isSet((byte) (v - 1)))
                            continue;
                        probe.placeAndPropagate(v, r, c);
                    }
                }
                boolean unique;
                // If propagation alone fills the grid, the remaining clues force the solution with
                // no search needed.
                if (probe.isComplete()) {
                    unique = true;
                } else {
                    // Search runs on a copy with both flags set, so solve() keeps counting past
                    // the first solution but stops at a second; a count of exactly one means the
                    // blank may stay.
                    SudokuBoard trial = probe.copy();
                    trial.limitSolutions = true;
                    trial.firstOnly = true;
                    trial.solve();
                    unique = trial.solutionCount == 1;
                }
                if (unique) {
                    solvedGrid[i][j] = 0;
                } else {
                    solvedGrid[i][j] = saved;
                }
            }
        }

        // this.cells is not changed by the loop above and still holds the full grid; it is saved
        // here because initArrays below replaces both cells and solution.
        for (byte r = 0; r < 9; ++r) {
            System.arraycopy(this.cells[r], 0, backup[r], 0, 9);
        }

        this.initArrays();
        this.resetCounters();
        // Clues go in through placeSimple, so blanked cells stay empty even where only one
        // candidate is left.
        for (byte r = 0; r < 9; ++r) {
            for (byte c = 0; c < 9; ++c) {
                byte v;
                if ((v = solvedGrid[r][c]) <= 0 || !this.candidates[r][c].isSet((byte) (v - 1)))
                    continue;
                this.placeSimple(solvedGrid[r][c], r, c);
            }
        }
        // Copied only after initArrays, which would otherwise have wiped it.
        for (byte r = 0; r < 9; ++r) {
            System.arraycopy(backup[r], 0, this.solution[r], 0, 9);
        }
        // Minimum clue count is 38, 30 or 24 for levels 0, 1 and 2; any other level keeps 38.
        int randomCellsCount = 38;

        switch (level) {
            case 0 -> randomCellsCount = 38;
            case 1 -> randomCellsCount = 30;
            case 2 -> randomCellsCount = 24;
        }
        // Random empty cells receive their solution digit until the target is met, and each added
        // clue agrees with the stored solution, so the single solution is kept; if the thinned
        // puzzle already has enough clues the loop does not run.
        while (countFilled() < randomCellsCount) {
            int row = ArabicText.nextInt(9);
            int col = ArabicText.nextInt(9);
            // Occupied cells are skipped and redrawn, so each clue placed raises countFilled by
            // exactly one.
            if (cells[row][col] != 0)
                continue;
            placeSimple(solution[row][col], (byte) row, (byte) col);
        }

    }

    /**
     * Loads one of ten complete grids (set A, used for level 2) into the board.
     */
    private void loadRandomGridA() {
        byte[][] grid = new byte[9][9];

        // Only results 1 to 10 match a case; with no default, any other value leaves grid all
        // zeros when it reaches fillFrom.
        int rndmNum = ArabicText.nextInt(10) + 1;
        switch (rndmNum) {
            case 1:
                grid = new byte[][] {
                        { 8, 7, 9, 4, 2, 6, 1, 3, 5 },
                        { 3, 4, 1, 5, 7, 9, 6, 8, 2 },
                        { 6, 5, 2, 8, 3, 1, 9, 7, 4 },

                        { 1, 3, 4, 2, 5, 8, 7, 6, 9 },
                        { 2, 9, 8, 7, 6, 4, 3, 5, 1 },
                        { 7, 6, 5, 9, 1, 3, 2, 4, 8 },

                        { 9, 8, 6, 3, 4, 2, 5, 1, 7 },
                        { 5, 2, 3, 1, 8, 7, 4, 9, 6 },
                        { 4, 1, 7, 6, 9, 5, 8, 2, 3 }
                };

                break;
            case 2:
                grid = new byte[][] {
                        { 5, 9, 2, 8, 3, 4, 6, 7, 1 },
                        { 8, 6, 3, 2, 1, 7, 5, 4, 9 },
                        { 1, 4, 7, 5, 9, 6, 3, 8, 2 },

                        { 7, 8, 1, 9, 5, 3, 4, 2, 6 },
                        { 2, 3, 4, 6, 8, 1, 9, 5, 7 },
                        { 6, 5, 9, 4, 7, 2, 8, 1, 3 },

                        { 9, 2, 5, 7, 6, 8, 1, 3, 4 },
                        { 3, 7, 8, 1, 4, 9, 2, 6, 5 },
                        { 4, 1, 6, 3, 2, 5, 7, 9, 8 }
                };

                break;
            case 3:
                grid = new byte[][] {
                        { 1, 6, 2, 7, 4, 5, 8, 9, 3 },
                        { 4, 9, 7, 8, 1, 3, 2, 5, 6 },
                        { 8, 3, 5, 2, 9, 6, 4, 7, 1 },

                        { 9, 5, 3, 4, 8, 7, 1, 6, 2 },
                        { 2, 7, 4, 5, 6, 1, 3, 8, 9 },
                        { 6, 1, 8, 3, 2, 9, 5, 4, 7 },

                        { 7, 4, 1, 6, 3, 8, 9, 2, 5 },
                        { 3, 8, 6, 9, 5, 2, 7, 1, 4 },
                        { 5, 2, 9, 1, 7, 4, 6, 3, 8 }
                };

                break;
            case 4:
                grid = new byte[][] {
                        { 3, 9, 8, 2, 5, 7, 4, 6, 1 },
                        { 6, 1, 5, 4, 9, 3, 8, 7, 2 },
                        { 7, 4, 2, 8, 1, 6, 5, 9, 3 },

                        { 9, 2, 6, 7, 8, 4, 1, 3, 5 },
                        { 5, 3, 4, 6, 2, 1, 7, 8, 9 },
                        { 8, 7, 1, 5, 3, 9, 2, 4, 6 },

                        { 2, 6, 7, 3, 4, 5, 9, 1, 8 },
                        { 4, 8, 9, 1, 6, 2, 3, 5, 7 },
                        { 1, 5, 3, 9, 7, 8, 6, 2, 4 }
                };

                break;
            case 5:
                grid = new byte[][] {
                        { 2, 6, 9, 1, 7, 5, 4, 3, 8 },
                        { 4, 7, 1, 8, 3, 2, 9, 6, 5 },
                        { 5, 8, 3, 6, 9, 4, 2, 1, 7 },

                        { 7, 1, 5, 4, 2, 6, 3, 8, 9 },
                        { 8, 9, 4, 3, 1, 7, 5, 2, 6 },
                        { 3, 2, 6, 9, 5, 8, 7, 4, 1 },

                        { 9, 4, 2, 5, 6, 1, 8, 7, 3 },
                        { 1, 3, 8, 7, 4, 9, 6, 5, 2 },
                        { 6, 5, 7, 2, 8, 3, 1, 9, 4 }
                };

                break;
            case 6:
                grid = new byte[][] {
                        { 9, 8, 4, 6, 5, 2, 7, 3, 1 },
                        { 6, 5, 2, 3, 7, 1, 4, 8, 9 },
                        { 3, 1, 7, 4, 9, 8, 6, 5, 2 },

                        { 2, 6, 3, 8, 1, 9, 5, 7, 4 },
                        { 7, 4, 5, 2, 6, 3, 9, 1, 8 },
                        { 8, 9, 1, 5, 4, 7, 2, 6, 3 },

                        { 5, 3, 8, 7, 2, 4, 1, 9, 6 },
                        { 1, 2, 6, 9, 3, 5, 8, 4, 7 },
                        { 4, 7, 9, 1, 8, 6, 3, 2, 5 }
                };

                break;
            case 7:
                grid = new byte[][] {
                        { 2, 1, 6, 9, 3, 8, 4, 5, 7 },
                        { 9, 5, 4, 7, 6, 2, 8, 3, 1 },
                        { 3, 7, 8, 5, 1, 4, 2, 6, 9 },

                        { 6, 8, 2, 1, 9, 5, 3, 7, 4 },
                        { 7, 3, 5, 4, 2, 6, 1, 9, 8 },
                        { 4, 9, 1, 8, 7, 3, 6, 2, 5 },

                        { 8, 2, 9, 6, 5, 1, 7, 4, 3 },
                        { 1, 6, 7, 3, 4, 9, 5, 8, 2 },
                        { 5, 4, 3, 2, 8, 7, 9, 1, 6 }
                };

                break;
            case 8:
                grid = new byte[][] {
                        { 3, 5, 9, 7, 6, 2, 1, 4, 8 },
                        { 7, 8, 6, 4, 5, 1, 2, 9, 3 },
                        { 4, 2, 1, 9, 8, 3, 6, 7, 5 },

                        { 1, 4, 2, 6, 9, 5, 3, 8, 7 },
                        { 5, 6, 3, 8, 2, 7, 4, 1, 9 },
                        { 9, 7, 8, 3, 1, 4, 5, 2, 6 },

                        { 6, 9, 4, 1, 3, 8, 7, 5, 2 },
                        { 8, 1, 5, 2, 7, 6, 9, 3, 4 },
                        { 2, 3, 7, 5, 4, 9, 8, 6, 1 }
                };

                break;
            case 9:
                grid = new byte[][] {
                        { 3, 8, 2, 1, 9, 5, 7, 6, 4 },
                        { 1, 5, 4, 2, 7, 6, 9, 3, 8 },
                        { 9, 7, 6, 4, 3, 8, 5, 1, 2 },

                        { 2, 9, 5, 3, 8, 7, 6, 4, 1 },
                        { 4, 3, 1, 9, 6, 2, 8, 7, 5 },
                        { 7, 6, 8, 5, 1, 4, 3, 2, 9 },

                        { 5, 4, 9, 7, 2, 3, 1, 8, 6 },
                        { 8, 2, 7, 6, 5, 1, 4, 9, 3 },
                        { 6, 1, 3, 8, 4, 9, 2, 5, 7 }
                };

                break;
            case 10:
                grid = new byte[][] {
                        { 4, 3, 7, 9, 2, 1, 8, 6, 5 },
                        { 1, 5, 6, 8, 3, 7, 4, 9, 2 },
                        { 2, 8, 9, 4, 5, 6, 1, 3, 7 },

                        { 5, 9, 8, 1, 6, 3, 2, 7, 4 },
                        { 3, 7, 4, 2, 9, 5, 6, 8, 1 },
                        { 6, 2, 1, 7, 4, 8, 9, 5, 3 },

                        { 7, 1, 3, 6, 8, 2, 5, 4, 9 },
                        { 8, 4, 5, 3, 1, 9, 7, 2, 6 },
                        { 9, 6, 2, 5, 7, 4, 3, 1, 8 },
                };
                break;
        }
        this.fillFrom(grid);
    }

    /**
     * Loads one of ten complete grids (set B, used for level 1) into the board.
     */
    private void loadRandomGridB() {
        byte[][] grid = new byte[9][9];

        // Same selection scheme as loadRandomGridA, drawing from a second set of ten grids.
        int rndmNum = ArabicText.nextInt(10) + 1;
        switch (rndmNum) {
            case 1:
                grid = new byte[][] {
                        { 7, 4, 8, 5, 6, 1, 2, 3, 9 },
                        { 5, 2, 9, 3, 7, 8, 1, 4, 6 },
                        { 3, 6, 1, 4, 2, 9, 8, 5, 7 },

                        { 4, 3, 2, 7, 8, 5, 9, 6, 1 },
                        { 9, 7, 6, 2, 1, 4, 5, 8, 3 },
                        { 8, 1, 5, 6, 9, 3, 4, 7, 2 },

                        { 1, 5, 4, 9, 3, 6, 7, 2, 8 },
                        { 2, 8, 3, 1, 4, 7, 6, 9, 5 },
                        { 6, 9, 7, 8, 5, 2, 3, 1, 4 }
                };

                break;
            case 2:
                grid = new byte[][] {
                        { 2, 3, 8, 6, 1, 5, 9, 4, 7 },
                        { 1, 9, 5, 8, 4, 7, 2, 6, 3 },
                        { 4, 7, 6, 2, 9, 3, 5, 1, 8 },

                        { 7, 8, 4, 9, 2, 1, 3, 5, 6 },
                        { 9, 6, 1, 5, 3, 8, 7, 2, 4 },
                        { 5, 2, 3, 4, 7, 6, 8, 9, 1 },

                        { 3, 5, 2, 7, 6, 4, 1, 8, 9 },
                        { 6, 1, 9, 3, 8, 2, 4, 7, 5 },
                        { 8, 4, 7, 1, 5, 9, 6, 3, 2 }
                };

                break;
            case 3:
                grid = new byte[][] {
                        { 1, 2, 9, 6, 4, 7, 8, 3, 5 },
                        { 4, 7, 5, 3, 9, 8, 1, 2, 6 },
                        { 6, 8, 3, 2, 1, 5, 7, 9, 4 },

                        { 5, 1, 6, 4, 8, 2, 3, 7, 9 },
                        { 7, 3, 2, 5, 6, 9, 4, 1, 8 },
                        { 9, 4, 8, 1, 7, 3, 6, 5, 2 },

                        { 3, 9, 1, 8, 5, 6, 2, 4, 7 },
                        { 2, 6, 7, 9, 3, 4, 5, 8, 1 },
                        { 8, 5, 4, 7, 2, 1, 9, 6, 3 }
                };

                break;
            case 4:
                grid = new byte[][] {
                        { 9, 6, 1, 4, 8, 2, 3, 5, 7 },
                        { 8, 2, 7, 3, 9, 5, 4, 1, 6 },
                        { 3, 5, 4, 7, 6, 1, 9, 2, 8 },

                        { 6, 7, 3, 9, 5, 4, 1, 8, 2 },
                        { 1, 9, 2, 8, 3, 7, 5, 6, 4 },
                        { 5, 4, 8, 2, 1, 6, 7, 9, 3 },

                        { 7, 3, 5, 6, 2, 9, 8, 4, 1 },
                        { 4, 1, 6, 5, 7, 8, 2, 3, 9 },
                        { 2, 8, 9, 1, 4, 3, 6, 7, 5 }
                };

                break;
            case 5:
                grid = new byte[][] {
                        { 3, 8, 7, 6, 9, 1, 2, 4, 5 },
                        { 5, 4, 6, 2, 7, 3, 1, 9, 8 },
                        { 9, 2, 1, 4, 8, 5, 6, 3, 7 },

                        { 8, 6, 5, 3, 4, 2, 9, 7, 1 },
                        { 1, 9, 3, 5, 6, 7, 4, 8, 2 },
                        { 2, 7, 4, 9, 1, 8, 3, 5, 6 },

                        { 6, 1, 8, 7, 3, 9, 5, 2, 4 },
                        { 7, 5, 9, 1, 2, 4, 8, 6, 3 },
                        { 4, 3, 2, 8, 5, 6, 7, 1, 9 }
                };

                break;
            case 6:
                grid = new byte[][] {
                        { 6, 8, 1, 5, 2, 4, 7, 3, 9 },
                        { 7, 5, 2, 8, 9, 3, 6, 1, 4 },
                        { 4, 3, 9, 7, 6, 1, 8, 2, 5 },

                        { 8, 2, 6, 3, 5, 9, 4, 7, 1 },
                        { 9, 7, 5, 1, 4, 6, 2, 8, 3 },
                        { 3, 1, 4, 2, 7, 8, 9, 5, 6 },

                        { 5, 6, 3, 9, 8, 7, 1, 4, 2 },
                        { 1, 9, 8, 4, 3, 2, 5, 6, 7 },
                        { 2, 4, 7, 6, 1, 5, 3, 9, 8 }
                };

                break;
            case 7:
                grid = new byte[][] {
                        { 9, 6, 3, 1, 7, 4, 2, 5, 8 },
                        { 1, 7, 8, 3, 2, 5, 6, 4, 9 },
                        { 2, 5, 4, 6, 8, 9, 7, 3, 1 },

                        { 8, 2, 1, 4, 3, 7, 5, 9, 6 },
                        { 4, 9, 6, 8, 5, 2, 3, 1, 7 },
                        { 7, 3, 5, 9, 6, 1, 8, 2, 4 },

                        { 5, 8, 9, 7, 1, 3, 4, 6, 2 },
                        { 3, 1, 7, 2, 4, 6, 9, 8, 5 },
                        { 6, 4, 2, 5, 9, 8, 1, 7, 3 }
                };

                break;
            case 8:
                grid = new byte[][] {
                        { 1, 8, 3, 9, 6, 4, 5, 7, 2 },
                        { 9, 6, 5, 8, 7, 2, 1, 4, 3 },
                        { 7, 4, 2, 1, 5, 3, 9, 8, 6 },

                        { 5, 2, 8, 7, 3, 1, 4, 6, 9 },
                        { 3, 1, 6, 4, 2, 9, 8, 5, 7 },
                        { 4, 9, 7, 5, 8, 6, 2, 3, 1 },

                        { 2, 5, 1, 6, 4, 7, 3, 9, 8 },
                        { 8, 7, 9, 3, 1, 5, 6, 2, 4 },
                        { 6, 3, 4, 2, 9, 8, 7, 1, 5 }
                };

                break;
            case 9:
                grid = new byte[][] {
                        { 6, 1, 9, 7, 8, 4, 3, 2, 5 },
                        { 5, 7, 8, 3, 2, 9, 1, 6, 4 },
                        { 4, 3, 2, 6, 5, 1, 9, 7, 8 },

                        { 7, 8, 3, 9, 1, 5, 2, 4, 6 },
                        { 1, 4, 6, 8, 7, 2, 5, 9, 3 },
                        { 9, 2, 5, 4, 6, 3, 8, 1, 7 },

                        { 8, 5, 4, 2, 9, 6, 7, 3, 1 },
                        { 2, 6, 1, 5, 3, 7, 4, 8, 9 },
                        { 3, 9, 7, 1, 4, 8, 6, 5, 2 }
                };

                break;
            case 10:
                grid = new byte[][] {
                        { 6, 3, 5, 7, 4, 8, 2, 1, 9 },
                        { 4, 1, 8, 3, 9, 2, 5, 7, 6 },
                        { 2, 7, 9, 5, 6, 1, 4, 8, 3 },

                        { 5, 2, 7, 9, 8, 4, 6, 3, 1 },
                        { 9, 4, 1, 6, 5, 3, 8, 2, 7 },
                        { 8, 6, 3, 1, 2, 7, 9, 5, 4 },

                        { 1, 9, 4, 8, 3, 5, 7, 6, 2 },
                        { 7, 8, 6, 2, 1, 9, 3, 4, 5 },
                        { 3, 5, 2, 4, 7, 6, 1, 9, 8 }
                };
                break;
        }
        this.fillFrom(grid);
    }

    /**
     * Places all given values from {@code grid} into a fresh board, propagating
     * candidates for each placed digit.
     *
     * @param grid a 9×9 array where 0 means unassigned and 1–9 means fixed
     */
    private void fillFrom(byte[][] grid) {
        // The board is reset first, so earlier values, flags and counters are discarded; stamp and
        // level survive.
        this.initArrays();
        this.resetCounters();
        for (byte r = 0; r < 9; ++r) {
            for (byte c = 0; c < 9; ++c) {
                // Zero cells are skipped, and so is any cell whose digit flag is already clear,
                // which happens once the cascade from an earlier placement has filled it.
                if (grid[r][c] <= 0 || !this.candidates[r][c].isSet((byte) (grid[r][c] - 1)))
                    continue;
                this.placeAndPropagate(grid[r][c], r, c);
            }
        }
    }

    /**
     * Randomly swaps digit labels across the entire grid, preserving validity
     * while producing different-looking puzzles from a single template.
     */
    private void shuffleDigits() {
        // digits is a permutation table built by five random swaps, where a swap with a equal to b
        // changes nothing; because the mapping is one-to-one, every row, column and block still
        // holds nine distinct digits.
        byte[] digits = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 };
        byte[] temp = new byte[9];
        for (byte pass = 0; pass < 5; ++pass) {
            int a = ArabicText.nextInt(9);
            int b = ArabicText.nextInt(9);
            byte t = digits[a];
            digits[a] = digits[b];
            digits[b] = t;
        }
        for (byte c = 0; c < 9; ++c) {
            byte v = this.cells[0][c];
            temp[(byte) (digits[c] - 1)] = v;
        }
        for (byte r = 0; r < 9; ++r) {
            for (byte c = 0; c < 9; ++c) {
                // Example: if the swaps leave digits starting {3, 2, 1, ...}, every 1 becomes 3
                // and every 3 becomes 1; candidates and solution are not relabelled here.
                this.cells[r][c] = digits[this.cells[r][c] - 1];
            }
        }
    }

    /**
     * Swaps two random rows within the same horizontal band (rows 0–2, 3–5, or 6–8).
     */
    private void swapRowsInBand() {
        // Both rows come from one band, so every block keeps the same set of digits; r1 and r2 can
        // be drawn equal, and then the swap changes nothing.
        int band = ArabicText.nextInt(3);
        int r1 = band * 3 + ArabicText.nextInt(3);
        int r2 = band * 3 + ArabicText.nextInt(3);
        // Grid, solution and candidate flags are swapped together so all three stay aligned by
        // position.
        for (byte c = 0; c < 9; ++c) {
            byte t = this.cells[r1][c];
            this.cells[r1][c] = this.cells[r2][c];
            this.cells[r2][c] = t;
            byte ts = this.solution[r1][c];
            this.solution[r1][c] = this.solution[r2][c];
            this.solution[r2][c] = ts;
            boolean[] tmp = this.candidates[r1][c].getFlags();
            this.candidates[r1][c].setFlags(this.candidates[r2][c].getFlags());
            this.candidates[r2][c].setFlags(tmp);
        }
    }

    /**
     * Swaps two random columns within the same vertical stack (columns 0–2, 3–5, or 6–8).
     */
    private void swapColumnsInStack() {
        int stack = ArabicText.nextInt(3);
        int c1 = stack * 3 + ArabicText.nextInt(3);
        int c2 = stack * 3 + ArabicText.nextInt(3);
        // c2 is redrawn until it differs from c1, so two distinct columns of one stack are always
        // exchanged.
        while (c2 == c1) {
            c2 = stack * 3 + ArabicText.nextInt(3);
        }
        for (byte i = 0; i < 9; ++i) {
            byte t = this.cells[i][c1];
            this.cells[i][c1] = this.cells[i][c2];
            this.cells[i][c2] = t;
            byte ts = this.solution[i][c1];
            this.solution[i][c1] = this.solution[i][c2];
            this.solution[i][c2] = ts;
            boolean[] tmp = this.candidates[i][c1].getFlags();
            this.candidates[i][c1].setFlags(this.candidates[i][c2].getFlags());
            this.candidates[i][c2].setFlags(tmp);
        }
    }

    /**
     * Swaps two random horizontal bands (groups of three rows).
     */
    private void swapRowBands() {
        int band1 = ArabicText.nextInt(3);
        int band2 = ArabicText.nextInt(3);
        // Redrawn until different; moving whole bands keeps each block's nine cells together, so
        // the grid stays valid.
        while (band1 == band2) {
            band2 = ArabicText.nextInt(3);
        }
        for (byte c = 0; c < 9; ++c) {
            for (byte i = 0; i < 3; ++i) {
                int r1 = band1 * 3 + i;
                int r2 = band2 * 3 + i;
                byte t = this.cells[r1][c];
                this.cells[r1][c] = this.cells[r2][c];
                this.cells[r2][c] = t;
                byte ts = this.solution[r1][c];
                this.solution[r1][c] = this.solution[r2][c];
                this.solution[r2][c] = ts;
                boolean[] tmp = this.candidates[r1][c].getFlags();
                this.candidates[r1][c].setFlags(this.candidates[r2][c].getFlags());
                this.candidates[r2][c].setFlags(tmp);
            }
        }
    }

    /**
     * Swaps two random vertical stacks (groups of three columns).
     */
    private void swapColumnStacks() {
        // Same scheme as swapRowBands, applied to groups of three columns.
        int stack1 = ArabicText.nextInt(3);
        int stack2 = ArabicText.nextInt(3);
        while (stack1 == stack2) {
            stack2 = ArabicText.nextInt(3);
        }
        for (byte r = 0; r < 9; ++r) {
            for (byte i = 0; i < 3; ++i) {
                int c1 = stack1 * 3 + i;
                int c2 = stack2 * 3 + i;
                byte t = this.cells[r][c1];
                this.cells[r][c1] = this.cells[r][c2];
                this.cells[r][c2] = t;
                byte ts = this.solution[r][c1];
                this.solution[r][c1] = this.solution[r][c2];
                this.solution[r][c2] = ts;
                boolean[] tmp = this.candidates[r][c1].getFlags();
                this.candidates[r][c1].setFlags(this.candidates[r][c2].getFlags());
                this.candidates[r][c2].setFlags(tmp);
            }
        }
    }

    /**
     * Swaps elements across the main diagonal of the grid.
     */
    private void transpose() {
        for (byte i = 0; i < 9; ++i) {
            // j starts at i so each off-diagonal pair is swapped once; starting at 0 would swap
            // every pair twice and restore the grid. Transposition maps each block onto a block,
            // so validity holds.
            for (byte j = i; j < 9; ++j) {
                byte t = this.cells[i][j];
                this.cells[i][j] = this.cells[j][i];
                this.cells[j][i] = t;
                byte ts = this.solution[i][j];
                this.solution[i][j] = this.solution[j][i];
                this.solution[j][i] = ts;
                boolean[] tmp = this.candidates[i][j].getFlags();
                this.candidates[i][j].setFlags(this.candidates[j][i].getFlags());
                this.candidates[j][i].setFlags(tmp);
            }
        }
    }

    /**
     * 0 clears the cell with no check; any other value is written only if canPlace finds no clash.
     * Only cells changes: candidates and solution stay as they were, and the value is not compared
     * with the solution.
     */
    public final boolean trySetValue(int value, int row, int col) {
        if (value == 0) {
            this.cells[row][col] = (byte) value;
            return true;
        }
        if (this.canPlace(row, col, value)) {
            this.cells[row][col] = (byte) value;
            return true;
        }
        return false;
    }

    /**
     * Looks for another cell in the row, column or block already holding value, skipping the
     * target cell so its current content never blocks a change. Example: 5 at row 4, column 7
     * fails if (4, 2) holds 5.
     */
    public final boolean canPlace(int row, int col, int value) {
        boolean ok = true;
        for (int k = 0; k < 9; ++k) {
            if (k == col || this.cells[row][k] != (byte) value)
                continue;
            ok = false;
            break;
        }
        if (ok) {
            for (int k = 0; k < 9; ++k) {
                if (k == row || this.cells[k][col] != (byte) value)
                    continue;
                ok = false;
                break;
            }
        }
        if (ok) {
            byte blockR = (byte) (3 * (row / 3));
            byte blockC = (byte) (3 * (col / 3));
            // The label lets a clash break out of both block loops at once.
            blockScan: for (int r = blockR; r < blockR + 3; ++r) {
                for (int c = blockC; c < blockC + 3; ++c) {
                    if (r == row && c == col || this.cells[r][c] != (byte) value)
                        continue;
                    ok = false;
                    break blockScan;
                }
            }
        }
        return ok;
    }

    /**
     * Returns the current grid (0 for empty cells, 1–9 for placed values).
     *
     * @return internal grid reference
     */
    public final byte[][] getCells() {
        // The live array is returned, so writes through it change the board directly and bypass
        // canPlace and the candidate flags.
        return this.cells;
    }

    /**
     * Returns the complete solution grid (set during puzzle generation).
     *
     * @return internal solution reference
     */
    public final byte[][] getSolution() {
        // Live array, all zeros unless generatePuzzle ran; initArrays replaces it, so a reference
        // held across a rebuild points at the old array.
        return this.solution;
    }

    /**
     * Returns the solution digit at the given position.
     *
     * @param row 0–8
     * @param col 0–8
     * @return the correct digit at that position
     */
    public final byte getSolutionAt(int row, int col) {
        // Reads the stored solution directly; row and col outside 0–8 make the array access throw.
        return this.solution[row][col];
    }
}
