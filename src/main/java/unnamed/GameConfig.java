/*
 * Public static tables of screen coordinates, digit character codes, hint prices, starting coin
 * counts and difficulty identifiers; startCoins and difficultyIds both have three entries.
 */
package unnamed;

public final class GameConfig {
    // static constants ----------------------------------------------------------------

     public static final int[]
            scoreColumnsX = {95, 142, 205},

            menuAnimY = {58, 52, 45, 39, 33, 29, 25},

            headModelsX = {225, 89, 280, 145},

            modelsX = {254, 274, 274, 254},
            modelsY = {333, 333, 333, 333},
            speakBoxX = {72, 72, 72, 72},

            speakBoxY = {130, 130, 130, 130};
    
    /**
     * Holds the character codes of '0' to '9', so index d gives the code for digit d.
     */
    public static final int[]
            DIGIT_CODES = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

    public static final int[]
        hintPrices = {10, 5, 10, 5},
        startCoins = { 40, 30, 20 };

    public static final String[]
     difficultyIds = { "ID_EASY", "ID_MEDIUM", "ID_HARD"};
}
