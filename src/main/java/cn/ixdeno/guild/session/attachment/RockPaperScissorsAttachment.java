/*
 * Maps the integer "value" in the data object to a Choice enum constant, each of which carries a
 * Chinese label for its move.
 */
package cn.ixdeno.guild.session.attachment;

/**
 * A rock-paper-scissors move: {"value": 1 rock, 2 scissors, 3 paper}.
 */
public class RockPaperScissorsAttachment extends CustomAttachment {

    public enum Choice {
        ROCK(1, "石头"),
        SCISSORS(2, "剪刀"),
        PAPER(3, "布");

        /**
         * The number sent in the message. Only getChoice compares it, and it has no getter.
         */
        private final int value;
        private final String name;

        Choice(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public RockPaperScissorsAttachment() {
        super(CustomAttachParser.TYPE_ROCK_PAPER_SCISSORS);
    }

    /**
     * An unknown value reads as rock.
     */
    public Choice getChoice() {
        // A missing value reads as 0. Like 4 or any other unmatched number, it falls through the
        // loop and ends as ROCK.
        int value = data.getIntValue("value");
        for (Choice choice : Choice.values()) {
            if (choice.value == value) {
                return choice;
            }
        }
        return Choice.ROCK;
    }
}
