package unnamed;

public final class GameConfig {
    // static constants ----------------------------------------------------------------

     public static final int[]
            sectionWidths = {95, 142, 205},

            dropDelays = {58, 52, 45, 39, 33, 29, 25},

            tileWidths = {225, 89, 280, 145},

            boardWidths = {254, 274, 274, 254},
            boardHeights = {333, 333, 333, 333},
            rowHeights = {72, 72, 72, 72},

            columnWidths = {130, 130, 130, 130};
    
    public static final int[]
            DIGIT_CODES = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

    public static final int[]
        blinkTimes = {10, 5, 10, 5},
        pauseTimes = { 40, 30, 20 };

    public static final String[]
     difficultyIds = { "ID_EASY", "ID_MEDIUM", "ID_HARD"};
}
