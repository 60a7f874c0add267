/*
 * Loads every user-visible text into static fields from a per-locale resource, one entry per field
 * in a fixed order. The constructor first tries the file for the device locale and falls back to
 * the default file. loadConfig chooses single-byte or two-byte decoding, and readLine consumes one
 * entry per call, so the sequence of readLine calls defines the file format. An instance must be
 * created before any of these fields is read, since they stay null until then.
 */
import java.io.InputStream;

public class ConfigLoader {
    /**
     * Device locale from the microedition.locale property, or an empty string when the property is
     * absent; it also selects the resource name.
     */
    public static String locale;
    public static String ok;
    public static String back;
    public static String play;
    public static String options;
    public static String myScore;
    public static String info;
    public static String about;
    public static String newBestScore;
    public static String exit;
    public static String helpText;
    public static String characterTitle;
    public static String difficultyTitle;
    public static String points;
    public static String easy;
    public static String medium;
    public static String hard;
    public static String sound;
    public static String vibration;
    public static String lockedText;
    public static String gameTitle;
    public static String pleaseWait;
    public static String accept;
    public static String change;
    public static String skip;
    public static String sendSms;
    public static String submit;
    public static String reset;
    public static String uploadScore;
    public static String uploadQuestion;
    public static String error;
    public static String serverError;
    public static String phoneNumber;
    public static String scoreTitle;
    public static String nameTaken;
    public static String nameTakenText;
    public static String message;
    public static String instead;
    public static String sms;
    public static String smsError;
    public static String yourScore;
    public static String yourName;
    public static String bestScores;
    public static String firstCharacter;
    public static String sending;
    public static String highScores;
    public static String yourPlace;
    public static String configLine47;
    public static String configLine48;
    public static String oneMoment;
    public static String yes;
    public static String no;
    public static String[] otherCharacters;
    public static String configLine52;
    public static String configLine53;
    public static String configLine54;
    public static String configLine55;
    public static String configLine56;
    public static String configLine57;
    public static String configLine58;
    public static String youHaveUnlocked;
    public static String wellDone;
    public static String configLine61;
    /**
     * True while reading the default file, whose entries use two bytes per character.
     */
    private boolean unicodeFormat;

    public ConfigLoader() {
        // Six slots are allocated; loadConfig fills indexes 0 to 4.
        ConfigLoader.otherCharacters = new String[6];
        ConfigLoader.locale = System.getProperty("microedition.locale");
        if (ConfigLoader.locale == null) {
            ConfigLoader.locale = "";
        }

        // A failed locale load (missing resource or a read error part way) is retried with the
        // default file. That retry overwrites every field the first attempt set.
        if (!this.loadConfig(ConfigLoader.locale)) {
            this.loadConfig("");
        }
    }

    private boolean loadConfig(String locale) {
        // getResourceAsStream returns null for a missing resource; the NullPointerException that
        // follows is caught below and reported as false.
        InputStream is = this.getClass().getResourceAsStream("/StackAttack2/_" + locale);

        try {
            // the default file is stored as two-byte characters after a 2-byte header
            if (locale.compareTo("") == 0) {
                is.skip(2L);
                this.unicodeFormat = true;
            } else {
                this.unicodeFormat = false;
            }

            // Each readLine consumes exactly one entry, so these assignments must follow the
            // file's line order. Inserting or removing one shifts every later field.
            ConfigLoader.ok = this.readLine(is);
            ConfigLoader.back = this.readLine(is);
            ConfigLoader.play = this.readLine(is);
            ConfigLoader.options = this.readLine(is);
            ConfigLoader.myScore = this.readLine(is);
            ConfigLoader.info = this.readLine(is);
            ConfigLoader.about = this.readLine(is);
            ConfigLoader.newBestScore = this.readLine(is);
            ConfigLoader.exit = this.readLine(is);
            ConfigLoader.about = this.readLine(is);
            ConfigLoader.helpText = this.readLine(is);
            ConfigLoader.characterTitle = this.readLine(is);
            ConfigLoader.difficultyTitle = this.readLine(is);
            ConfigLoader.points = this.readLine(is);
            ConfigLoader.easy = this.readLine(is);
            ConfigLoader.medium = this.readLine(is);
            ConfigLoader.exit = this.readLine(is);
            ConfigLoader.hard = this.readLine(is);
            ConfigLoader.sound = this.readLine(is);
            ConfigLoader.vibration = this.readLine(is);
            ConfigLoader.lockedText = this.readLine(is);
            ConfigLoader.gameTitle = this.readLine(is);
            ConfigLoader.pleaseWait = this.readLine(is);
            ConfigLoader.accept = this.readLine(is);
            ConfigLoader.change = this.readLine(is);
            ConfigLoader.skip = this.readLine(is);
            ConfigLoader.sendSms = this.readLine(is);
            ConfigLoader.submit = this.readLine(is);
            ConfigLoader.reset = this.readLine(is);
            ConfigLoader.uploadScore = this.readLine(is);
            ConfigLoader.uploadQuestion = this.readLine(is);
            ConfigLoader.error = this.readLine(is);
            ConfigLoader.serverError = this.readLine(is);
            ConfigLoader.phoneNumber = this.readLine(is);
            ConfigLoader.scoreTitle = this.readLine(is);
            ConfigLoader.nameTaken = this.readLine(is);
            ConfigLoader.nameTakenText = this.readLine(is);
            ConfigLoader.message = this.readLine(is);
            ConfigLoader.instead = this.readLine(is);
            ConfigLoader.sms = this.readLine(is);
            ConfigLoader.smsError = this.readLine(is);
            ConfigLoader.yourScore = this.readLine(is);
            ConfigLoader.yourName = this.readLine(is);
            ConfigLoader.bestScores = this.readLine(is);
            ConfigLoader.firstCharacter = this.readLine(is);
            ConfigLoader.sending = this.readLine(is);
            ConfigLoader.highScores = this.readLine(is);
            ConfigLoader.yourPlace = this.readLine(is);
            ConfigLoader.configLine47 = this.readLine(is);
            ConfigLoader.configLine48 = this.readLine(is);
            ConfigLoader.oneMoment = this.readLine(is);
            ConfigLoader.yes = this.readLine(is);
            ConfigLoader.no = this.readLine(is);
            ConfigLoader.otherCharacters[0] = this.readLine(is);
            ConfigLoader.otherCharacters[1] = this.readLine(is);
            ConfigLoader.otherCharacters[2] = this.readLine(is);
            ConfigLoader.otherCharacters[3] = this.readLine(is);
            ConfigLoader.otherCharacters[4] = this.readLine(is);
            ConfigLoader.configLine52 = this.readLine(is);
            ConfigLoader.configLine53 = this.readLine(is);
            ConfigLoader.configLine54 = this.readLine(is);
            ConfigLoader.configLine55 = this.readLine(is);
            ConfigLoader.configLine56 = this.readLine(is);
            ConfigLoader.configLine57 = this.readLine(is);
            ConfigLoader.configLine58 = this.readLine(is);
            ConfigLoader.youHaveUnlocked = this.readLine(is);
            ConfigLoader.wellDone = this.readLine(is);
            ConfigLoader.configLine61 = this.readLine(is);

            // Reached only when every entry was read. An exception earlier returns false and
            // leaves the fields already assigned.
            is.close();
            System.gc();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads one entry in the format chosen by unicodeFormat and returns it without its terminator.
     */
    private String readLine(InputStream is) throws Exception {
        String line = "";
        boolean endOfLine;
        int ch;
        if (!this.unicodeFormat) {
            // single-byte characters up to CR; the byte after CR is skipped
            while ((ch = is.read()) != 13) {
                // Each byte becomes the char with the same code, 0 to 255; no charset decoding is
                // applied.
                line = line + (char) ch;
            }

            // Skips the byte expected after the carriage return.
            is.skip(1L);
            return line;
        } else {
            // two-byte little-endian characters up to a tab or CR
            do {
                ch = is.read();
                // Low byte first, then high byte: 0x41 followed by 0x00 gives 'A'.
                int highByte = is.read();
                // The filter tests the low byte alone: a pair whose low byte is tab, CR, LF or
                // zero is not appended. This also drops the LF pair after a CR, because CR ends an
                // entry without skipping what follows.
                if (ch != 9 && ch != '\r' && ch != '\n' && ch != 0) {
                    ch |= highByte << 8;
                    line = line + (char) ch;
                }

                endOfLine = ch == 9 || ch == 13;
            } while (!endOfLine);

            // After a tab, one more two-byte unit is skipped so the next call starts on the next
            // entry. CR-terminated entries rely on the filter above instead.
            if (ch == 9) {
                is.skip(2L);
            }

            return line;
        }
    }
}
