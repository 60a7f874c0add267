/*
 * Keeps game settings, the player's score and a table of twelve 12-character names, and persists
 * them as a single 302-byte record in a record store. Settings are static and shared, while the
 * score and names belong to the instance. load and save use one layout: byte 0 difficulty, bytes 1
 * to 7 the scaled score digits, 8 to 12 the flags, 13 a checksum, and 14 onward the names as
 * little-endian two-byte characters.
 */
import javax.microedition.rms.RecordStore;

public class HighScoreStore {
    public static int difficulty = 0;
    public static int soundOff = 0;
    public static int vibrationOff = 0;
    private static int[] scores;
    public static int uploadState = 0;
    public static int optionC = 0;
    public static int chosenCharacter = 0;
    public static int lastUnlocked = 0;
    public static int spare = 0;
    public boolean newBest = false;
    /**
     * Every slot is padded to 12 characters. Slots 0..9 form the list searched by hasName and
     * addName; slot 10 holds the player's own name.
     */
    public String[] highNames = new String[12];

    public HighScoreStore() {
        this.soundOff = 0;
        this.vibrationOff = 0;
        this.optionC = 0;
        this.difficulty = 0;
        this.scores = new int[2];
        this.scores[0] = 0;
        this.scores[1] = 0;
        this.lastUnlocked = 0;
        this.spare = 0;

        for (int name = 0; name < 12; name++) {
            this.highNames[name] = "            ";
        }

    }

    public String getName() {
        return this.highNames[10].trim();
    }

    public void setName(String name) {
        this.highNames[10] = this.padName(name);
    }

    public int getScore() {
        return this.scores[0];
    }

    public void setScore(int score) {
        this.scores[0] = score;
    }

    /**
     * Pads with spaces to 12 characters. A longer name is returned unchanged, so it never matches
     * a stored slot.
     */
    public String padName(String name) {
        while (name.length() < 12) {
            name = name + ' ';
        }

        return name;
    }

    public boolean hasName(String name) {
        name = this.padName(name);

        for (int index = 0; index < 10; ++index) {
            if (name.compareTo(this.highNames[index]) == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses the first all-space slot among 0..9. A name already present, or a full list, leaves the
     * table unchanged.
     */
    public void addName(String name) {
        name = this.padName(name);
        if (!this.hasName(name)) {
            int index;
            for (index = 0; index < 10 && this.highNames[index].compareTo("            ") != 0; ++index) {
            }

            if (index != 10) {
                this.highNames[index] = name;
            }

        }
    }

    public boolean load() {
        byte[] buffer = new byte[302];
        RecordStore theStore = null;

        int numberOfRecords;
        try {
            theStore = RecordStore.openRecordStore("", true);
        } catch (Exception e) {
            return false;
        }

        try {
            numberOfRecords = theStore.getNumRecords();
        } catch (Exception e) {
            return false;
        }

        // An empty store keeps the constructor defaults and still returns true.
        if (numberOfRecords != 0) {
            try {
                theStore.getRecord(1, buffer, 0);
            } catch (Exception e) {
                return false;
            }

            this.difficulty = buffer[0];
            // bytes 1..7 hold the score's decimal digits, each scaled by its own factor;
            // byte 13 holds their checksum
            int scorecheck = 0;
            // Example: saved score 1234567 is stored as 6, 14, 24, 56, 10, 36, 21; dividing by the
            // factors 6, 7, 8, 14, 2, 6, 3 restores the digits 1 to 7.
            int storedScore = (buffer[1] / 6 * 1000000) + (buffer[2] / 7 * 100000) + (buffer[3] >> 3) * 10000 + (buffer[4] / 14 * 1000) + (buffer[5] >> 1) * 100 + (buffer[6] / 6 * 10) + buffer[7] / 3;
            scorecheck = (byte)(buffer[1] + buffer[2] + buffer[3] + buffer[4] + buffer[5] + buffer[6] + buffer[7] & 255);
            // On a checksum mismatch the score is zeroed, but the other fields still load.
            if ((byte)scorecheck != buffer[13]) {
                this.scores[0] = 0;
            } else {
                this.scores[0] = storedScore;
            }

            this.vibrationOff = buffer[8];
            this.soundOff = buffer[9];
            this.uploadState = buffer[10];
            this.optionC = buffer[11];
            this.lastUnlocked = buffer[12];
            int ptr = 14;

            try {
                for (int index = 0; index < 12; ++index) {
                    StringBuffer namelong = new StringBuffer("            ");

                    for (int jindex = 0; jindex < 12; ++jindex) {
                        // A pair of zero bytes decodes as a space, the same as the padding.
                        if ((buffer[ptr] | buffer[ptr + 1]) != 0) {
                            namelong.setCharAt(jindex, (char)(buffer[ptr] & 255 | buffer[ptr + 1] << 8));
                        } else {
                            namelong.setCharAt(jindex, ' ');
                        }

                        ptr += 2;
                    }

                    this.highNames[index] = namelong.toString();
                }

                System.gc();
            } catch (Exception e) {
            }
        }

        try {
            theStore.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean save() {
        byte[] record = new byte[302];
        record[0] = (byte)this.difficulty;
        int score = this.scores[0];
        // For scores below 10,000,000 each byte holds one digit times its factor; the largest, 9 x
        // 14 = 126, fits a signed byte.
        record[1] = (byte)(score / 1000000 * 6);
        score %= 1000000;
        record[2] = (byte)(score / 100000 * 7);
        score %= 100000;
        record[3] = (byte)(score / 10000 << 3);
        score %= 10000;
        record[4] = (byte)(score / 1000 * 14);
        score %= 1000;
        record[5] = (byte)((score / 100) + (score / 100));
        score %= 100;
        record[6] = (byte)(score / 10 * 6);
        record[7] = (byte)(score % 10 * 3);
        record[8] = (byte)this.vibrationOff;
        record[9] = (byte)this.soundOff;
        record[10] = (byte)this.uploadState;
        record[11] = (byte)this.optionC;
        record[12] = (byte)this.lastUnlocked;
        // The sum of bytes 1 to 7 cut to one byte: for 1234567 it is 167, stored as -89.
        int checksum = (byte)(record[1] + record[2] + record[3] + record[4] + record[5] + record[6] + record[7] & 255);
        record[13] = (byte)checksum;
        int ptr = 14;

        for (int i = 0; i < 12; ++i) {
            for (int j = 0; j < 12; ++j) {
                char number = this.highNames[i].charAt(j);
                byte high = (byte)(number >> 8);
                byte low = (byte)(number & 255);
                record[ptr++] = low;
                record[ptr++] = high;
            }
        }

        RecordStore theStore = null;

        int numberOfRecords;
        try {
            theStore = RecordStore.openRecordStore("", true);
        } catch (Exception e) {
            return false;
        }

        try {
            numberOfRecords = theStore.getNumRecords();
        } catch (Exception e) {
            return false;
        }

        // An existing record is overwritten in place. Otherwise a new record is added, and in a
        // fresh store it gets ID 1, the ID load reads.
        if (numberOfRecords == 1) {
            try {
                theStore.setRecord(1, record, 0, record.length);
            } catch (Exception e) {
                return false;
            }
        } else {
            try {
                theStore.addRecord(record, 0, record.length);
            } catch (Exception e) {
                return false;
            }
        }

        try {
            theStore.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
