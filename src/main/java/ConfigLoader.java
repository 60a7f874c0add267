import java.io.InputStream;

public class ConfigLoader {
    public static String locale;
    public static String configLine01;
    public static String configLine02;
    public static String configLine03;
    public static String configLine04;
    public static String configLine05;
    public static String configLine06;
    public static String configLine07;
    public static String configLine08;
    public static String configLine09;
    public static String configLine10;
    public static String configLine11;
    public static String configLine12;
    public static String configLine13;
    public static String configLine14;
    public static String configLine15;
    public static String configLine16;
    public static String configLine17;
    public static String configLine18;
    public static String configLine19;
    public static String configLine20;
    public static String configLine21;
    public static String configLine22;
    public static String configLine23;
    public static String configLine24;
    public static String configLine25;
    public static String configLine26;
    public static String configLine27;
    public static String configLine28;
    public static String configLine29;
    public static String configLine30;
    public static String configLine31;
    public static String configLine32;
    public static String configLine33;
    public static String configLine34;
    public static String configLine35;
    public static String configLine36;
    public static String configLine37;
    public static String configLine38;
    public static String configLine39;
    public static String configLine40;
    public static String configLine41;
    public static String configLine42;
    public static String configLine43;
    public static String configLine44;
    public static String configLine45;
    public static String configLine46;
    public static String configLine47;
    public static String configLine48;
    public static String configLine49;
    public static String configLine50;
    public static String configLine51;
    public static String[] configLines;
    public static String configLine52;
    public static String configLine53;
    public static String configLine54;
    public static String configLine55;
    public static String configLine56;
    public static String configLine57;
    public static String configLine58;
    public static String configLine59;
    public static String configLine60;
    public static String configLine61;
    private boolean unicodeFormat;

    public ConfigLoader() {
        ConfigLoader.configLines = new String[6];
        ConfigLoader.locale = System.getProperty("microedition.locale");
        if (ConfigLoader.locale == null) {
            ConfigLoader.locale = "";
        }

        if (!this.loadConfig(ConfigLoader.locale)) {
            this.loadConfig("");
        }
    }

    private boolean loadConfig(String locale) {
        InputStream is = this.getClass().getResourceAsStream("/StackAttack2/_" + locale);

        try {
            // the default file is stored as two-byte characters after a 2-byte header
            if (locale.compareTo("") == 0) {
                is.skip(2L);
                this.unicodeFormat = true;
            } else {
                this.unicodeFormat = false;
            }

            ConfigLoader.configLine01 = this.readLine(is);
            ConfigLoader.configLine02 = this.readLine(is);
            ConfigLoader.configLine03 = this.readLine(is);
            ConfigLoader.configLine04 = this.readLine(is);
            ConfigLoader.configLine05 = this.readLine(is);
            ConfigLoader.configLine06 = this.readLine(is);
            ConfigLoader.configLine07 = this.readLine(is);
            ConfigLoader.configLine08 = this.readLine(is);
            ConfigLoader.configLine09 = this.readLine(is);
            ConfigLoader.configLine07 = this.readLine(is);
            ConfigLoader.configLine10 = this.readLine(is);
            ConfigLoader.configLine11 = this.readLine(is);
            ConfigLoader.configLine12 = this.readLine(is);
            ConfigLoader.configLine13 = this.readLine(is);
            ConfigLoader.configLine14 = this.readLine(is);
            ConfigLoader.configLine15 = this.readLine(is);
            ConfigLoader.configLine09 = this.readLine(is);
            ConfigLoader.configLine16 = this.readLine(is);
            ConfigLoader.configLine17 = this.readLine(is);
            ConfigLoader.configLine18 = this.readLine(is);
            ConfigLoader.configLine19 = this.readLine(is);
            ConfigLoader.configLine20 = this.readLine(is);
            ConfigLoader.configLine21 = this.readLine(is);
            ConfigLoader.configLine22 = this.readLine(is);
            ConfigLoader.configLine23 = this.readLine(is);
            ConfigLoader.configLine24 = this.readLine(is);
            ConfigLoader.configLine25 = this.readLine(is);
            ConfigLoader.configLine26 = this.readLine(is);
            ConfigLoader.configLine27 = this.readLine(is);
            ConfigLoader.configLine28 = this.readLine(is);
            ConfigLoader.configLine29 = this.readLine(is);
            ConfigLoader.configLine30 = this.readLine(is);
            ConfigLoader.configLine31 = this.readLine(is);
            ConfigLoader.configLine32 = this.readLine(is);
            ConfigLoader.configLine33 = this.readLine(is);
            ConfigLoader.configLine34 = this.readLine(is);
            ConfigLoader.configLine35 = this.readLine(is);
            ConfigLoader.configLine36 = this.readLine(is);
            ConfigLoader.configLine37 = this.readLine(is);
            ConfigLoader.configLine38 = this.readLine(is);
            ConfigLoader.configLine39 = this.readLine(is);
            ConfigLoader.configLine40 = this.readLine(is);
            ConfigLoader.configLine41 = this.readLine(is);
            ConfigLoader.configLine42 = this.readLine(is);
            ConfigLoader.configLine43 = this.readLine(is);
            ConfigLoader.configLine44 = this.readLine(is);
            ConfigLoader.configLine45 = this.readLine(is);
            ConfigLoader.configLine46 = this.readLine(is);
            ConfigLoader.configLine47 = this.readLine(is);
            ConfigLoader.configLine48 = this.readLine(is);
            ConfigLoader.configLine49 = this.readLine(is);
            ConfigLoader.configLine50 = this.readLine(is);
            ConfigLoader.configLine51 = this.readLine(is);
            ConfigLoader.configLines[0] = this.readLine(is);
            ConfigLoader.configLines[1] = this.readLine(is);
            ConfigLoader.configLines[2] = this.readLine(is);
            ConfigLoader.configLines[3] = this.readLine(is);
            ConfigLoader.configLines[4] = this.readLine(is);
            ConfigLoader.configLine52 = this.readLine(is);
            ConfigLoader.configLine53 = this.readLine(is);
            ConfigLoader.configLine54 = this.readLine(is);
            ConfigLoader.configLine55 = this.readLine(is);
            ConfigLoader.configLine56 = this.readLine(is);
            ConfigLoader.configLine57 = this.readLine(is);
            ConfigLoader.configLine58 = this.readLine(is);
            ConfigLoader.configLine59 = this.readLine(is);
            ConfigLoader.configLine60 = this.readLine(is);
            ConfigLoader.configLine61 = this.readLine(is);

            is.close();
            System.gc();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private String readLine(InputStream is) throws Exception {
        String line = "";
        boolean endOfLine;
        int ch;
        if (!this.unicodeFormat) {
            // single-byte characters up to CR; the byte after CR is skipped
            while ((ch = is.read()) != 13) {
                line = line + (char) ch;
            }

            is.skip(1L);
            return line;
        } else {
            // two-byte little-endian characters up to a tab or CR
            do {
                ch = is.read();
                int highByte = is.read();
                if (ch != 9 && ch != '\r' && ch != '\n' && ch != 0) {
                    ch |= highByte << 8;
                    line = line + (char) ch;
                }

                endOfLine = ch == 9 || ch == 13;
            } while (!endOfLine);

            if (ch == 9) {
                is.skip(2L);
            }

            return line;
        }
    }
}
