/*
 * Runs the menus with standard LCDUI lists, forms and text boxes rather than painting: screenState
 * records which screen is shown, and commandAction dispatches on it and on the pressed command's
 * index in currentCommands. run executes on its own thread. It shows the main menu and loops while
 * running is true, doing the score upload and the SMS sending that commandAction requests through
 * the volatile flags pendingSubmit and pendingSms. Setting running to false ends the loop, and the
 * caller then reads exitCode. The chosen character, difficulty and options are left in
 * HighScoreStore statics.
 */
import com.siemens.mp.io.Connection;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

class MenuCanvas extends BaseCanvas implements CommandListener {
    /**
     * Set to 1 when StackAttack2.receivedCount is above zero, to 2 or -1 from the exit item, and
     * left at 0 when a difficulty is chosen.
     */
    int exitCode;
    /**
     * Set on the UI thread by commandAction and consumed by run's loop, so both pending flags are
     * volatile.
     */
    private volatile boolean pendingSubmit;
    private volatile boolean pendingSms;
    private String phoneNumber;
    private String messageText;
    private TextBox nameBox;
    // Item lists
    private static final String[] mainMenuItems = {ConfigLoader.play, ConfigLoader.myScore, ConfigLoader.info, ConfigLoader.about, ConfigLoader.options, ConfigLoader.exit};
    /**
     * Indices 0, 1 and 2 are accept, change and skip in the nick-taken handler (screen 14).
     */
    private Command[] nickCommands = new Command[]{
        new Command(ConfigLoader.accept, Command.STOP, 1), new Command(ConfigLoader.change, Command.BACK, 2), new Command(ConfigLoader.skip, Command.BACK, 3)};
    private static final String[] difficultyItems = {ConfigLoader.easy, ConfigLoader.medium, ConfigLoader.hard};
    public static final String[] optionItems = {ConfigLoader.sound, ConfigLoader.vibration};
    private static final String[] characterNames = {ConfigLoader.firstCharacter, ConfigLoader.otherCharacters[0], ConfigLoader.otherCharacters[1], ConfigLoader.otherCharacters[2], ConfigLoader.otherCharacters[3], ConfigLoader.otherCharacters[4]};
    // UI lists and screens
    private List mainList = new List(ConfigLoader.gameTitle + " Pro", List.IMPLICIT, mainMenuItems, null);
    private List difficultyList = new List(ConfigLoader.difficultyTitle, List.IMPLICIT, difficultyItems, null);
    private List optionsList = new List(ConfigLoader.options, List.MULTIPLE, optionItems, null);
    private List characterList;
    private Form waitForm;
    private Form nickTakenForm;
    /**
     * Static, so it is shared by every instance. run returns at once if a loop is already running.
     */
    private static volatile boolean running = false;
    private MIDlet midlet;
    // Command sets for different screens
    private static Command[] backCommands = new Command[]{new Command(ConfigLoader.back, Command.BACK, 0)};
    public static Command[] okCommands = new Command[]{new Command(ConfigLoader.ok, Command.BACK, 2)};
    /**
     * Indices 0-3 are send SMS, submit, reset and back, matching the checks in screen 1's handler.
     */
    private static Command[] statsCommands = new Command[]{
        new Command(ConfigLoader.sendSms, Command.STOP, 1), new Command(ConfigLoader.submit, Command.STOP, 1), new Command(ConfigLoader.reset, Command.OK, 2), new Command(ConfigLoader.back, Command.BACK, 0)};
    private static Command[] yesNoCommands = new Command[]{
        new Command(ConfigLoader.yes, Command.OK, 1), new Command(ConfigLoader.no, Command.STOP, 2)};
    /**
     * Distinct from okCommands[0]: this OK-type command sits on the text boxes and the highscore
     * form, and handlers compare it by identity.
     */
    private Command okCommand;
    /**
     * The commands on the visible screen. Each show method must set it to the array attached to
     * that screen, or commandIndex will point at the wrong entry.
     */
    private Command[] currentCommands;
    private Form warningForm;
    private Form infoForm;
    private Form aboutForm;
    private Form statsForm;
    private Form uploadForm;
    private Form submitForm;
    private Form sendingForm;
    private Form errorForm;
    private TextBox phoneBox;
    private TextBox messageBox;
    /**
     * 0 main menu, 1 stats, 2 info, 3 about, 4 character, 5 options, 6 difficulty, 7 phone, 8
     * message, 9 upload question, 10 highscores, 11 submitting, 12 error, 13 sending SMS, 14 nick
     * taken, 15 name entry, 18 locked warning.
     */
    private int screenState;
    private HighScoreStore gameData;

    /**
     * Initialize game menu
     */
    public MenuCanvas(MIDlet midlet, HighScoreStore gameData) {
        super.lastAction = 0;
        boolean[] toggleStates;
        // Save references to the MIDlet and the score store
        this.midlet = midlet;
        this.gameData = gameData;
        okCommand = new Command(ConfigLoader.ok, Command.OK, 1);
        pendingSubmit = false;
        pendingSms = false;
        // Configure menu toggles
        toggleStates = new boolean[2];
        // A stored 0 means the feature is on, so the flags are the inverse of the off fields.
        // Index 0 is sound and index 1 is vibration, matching optionItems.
        toggleStates[0] = (HighScoreStore.soundOff == 0);
        toggleStates[1] = (HighScoreStore.vibrationOff == 0);
        // Index 0 is sound and index 1 is vibration, matching optionItems.
        optionsList.setSelectedFlags(toggleStates);
        difficultyList.setCommandListener(this);
        mainList.setCommandListener(this);
        optionsList.setCommandListener(this);
        // Configure submenu commands
        currentCommands = backCommands;
        // Only Back is added. Choosing an entry in an IMPLICIT list fires List.SELECT_COMMAND,
        // which is not in backCommands, so commandAction sees index 1 for a selection and 0 for
        // Back.
        for (int i = 0; i < currentCommands.length; i++) {
            difficultyList.addCommand(currentCommands[i]);
            optionsList.addCommand(currentCommands[i]);
        }
        // SMS phone entry
        phoneBox = new TextBox(ConfigLoader.phoneNumber, "", 31, TextField.PHONENUMBER);
        phoneBox.addCommand(okCommand);
        phoneBox.setCommandListener(this);
        // SMS message entry
        messageBox = new TextBox(ConfigLoader.message, "", 50, TextField.ANY);
        messageBox.addCommand(okCommand);
        messageBox.setCommandListener(this);
        // Build final screens
        waitForm = new Form(ConfigLoader.pleaseWait);
        waitForm.append(ConfigLoader.oneMoment);
        errorForm = new Form(ConfigLoader.error);
        errorForm.append(ConfigLoader.serverError);
        // currentCommands is used here only as a temporary while the forms are built; the show
        // methods set it again.
        currentCommands = yesNoCommands;
        for (int i = 0; i < currentCommands.length; i++)
            errorForm.addCommand(currentCommands[i]);
        errorForm.setCommandListener(this);
        infoForm = new Form(ConfigLoader.info);
        infoForm.append(new StringItem("", ConfigLoader.helpText));
        currentCommands = okCommands;
        for (int i = 0; i < currentCommands.length; i++) {
            infoForm.addCommand(currentCommands[i]);
        }
        infoForm.setCommandListener(this);
        warningForm = new Form(ConfigLoader.info);
        warningForm.append(new StringItem("", ConfigLoader.lockedText));
        currentCommands = okCommands;
        for (int i = 0; i < currentCommands.length; i++) {
            warningForm.addCommand(currentCommands[i]);
        }
        warningForm.setCommandListener(this);
        sendingForm = new Form(ConfigLoader.sending);
        sendingForm.append(new StringItem("", ConfigLoader.oneMoment));
        sendingForm.setCommandListener(this);
        uploadForm = new Form(ConfigLoader.uploadScore);
        uploadForm.append(ConfigLoader.uploadQuestion);
        currentCommands = yesNoCommands;
        for (int i = 0; i < currentCommands.length; i++) {
            uploadForm.addCommand(currentCommands[i]);
        }
        uploadForm.setCommandListener(this);
        aboutForm = new Form(ConfigLoader.about);
        aboutForm.append(new StringItem("", StackAttack2.versionInfo));
        currentCommands = okCommands;
        for (int i = 0; i < currentCommands.length; i++) {
            aboutForm.addCommand(currentCommands[i]);
        }
        aboutForm.setCommandListener(this);
        // Built last because it reads the name and score from gameData.
        buildStatsForm();
    }

    /**
     * Prepare character selection list with locked/unlocked states
     */
    private void createCharacterList() {
        Image[] thumbnails = new Image[6];
        try {
            // Paths use backslashes and are passed to createImage unchanged.
            thumbnails[0] = Image.createImage("StackAttack2\\iconman.png");
            thumbnails[1] = Image.createImage("StackAttack2\\icwoman2.png");
            thumbnails[2] = Image.createImage("StackAttack2\\iconman2.png");
            thumbnails[3] = Image.createImage("StackAttack2\\iconman3.png");
            thumbnails[4] = Image.createImage("StackAttack2\\icwoman.png");
            thumbnails[5] = Image.createImage("StackAttack2\\iconman4.png");
            // Characters above the highest unlocked one get the tick icon
            if (HighScoreStore.lastUnlocked != 5) {
                // For example, with lastUnlocked 2, entries 5, 4 and 3 get the tick icon.
                for (int j = 5; j > HighScoreStore.lastUnlocked; j--) {
                    thumbnails[j] = Image.createImage("StackAttack2\\tick.png");
                }
            }
        } catch (Exception ex) {
        }
        // Rebuilt on every visit, so the icons follow the current lastUnlocked.
        characterList = new List(ConfigLoader.characterTitle, List.IMPLICIT, characterNames, thumbnails);
        currentCommands = backCommands;
        characterList.setCommandListener(this);
        for (int i = 0; i < currentCommands.length; i++) {
            characterList.addCommand(currentCommands[i]);
        }
    }

    /**
     * Show name entry screen
     */
    private void showNameEntry(String currentName) {
        // The name box allows 12 characters, and each call creates a new box with the given text.
        nameBox = new TextBox(ConfigLoader.yourName, currentName, 12, TextField.ANY);
        nameBox.addCommand(okCommand);
        nameBox.setCommandListener(this);
        Display.getDisplay(midlet).setCurrent(nameBox);
        screenState = 15;
    }

    /**
     * Main menu navigation
     */
    public void showMainMenu() {
        // While received messages are counted, the menu is not shown: exitCode 1 and running false
        // stop run's loop, or keep it from starting.
        if (StackAttack2.receivedCount > 0) {
            exitCode = 1;
            running = false;
        } else {
            Display.getDisplay(midlet).setCurrent(mainList);
            currentCommands = backCommands;
            screenState = 0;
        }
    }

    /**
     * Show info screen
     */
    public void showInfo() {
        Display.getDisplay(midlet).setCurrent(infoForm);
        currentCommands = okCommands;
        screenState = 2;
    }

    public void showWarning() {
        Display.getDisplay(midlet).setCurrent(warningForm);
        currentCommands = okCommands;
        screenState = 18;
    }

    /**
     * Show about screen
     */
    public void showAbout() {
        Display.getDisplay(midlet).setCurrent(aboutForm);
        currentCommands = okCommands;
        screenState = 3;
    }

    /**
     * Rebuild stats display for current player
     */
    public void buildStatsForm() {
        statsForm = null;
        System.gc();
        statsForm = new Form(ConfigLoader.myScore);
        // For example, name "Ann" with score 120 gives "   Ann", a line break, then "    120 " and
        // the points word.
        String currentStats = "   " + gameData.getName() + "\n    " + gameData.getScore() + " " + ConfigLoader.points;
        // Clear old stats
        for (; statsForm.size() != 0; ) {
            statsForm.delete(0);
        }
        statsForm.append(currentStats);
        currentCommands = statsCommands;
        // A zero score offers only Back, index 3 of statsCommands, so send, submit and reset cannot
        // be chosen.
        if (gameData.getScore() != 0) {
            for (int i = 0; i < currentCommands.length; i++) {
                statsForm.addCommand(currentCommands[i]);
            }
        } else {
            statsForm.addCommand(currentCommands[3]);
        }
        statsForm.setCommandListener(this);
    }

    /**
     * Display player statistics
     */
    public void showStats() {
        // Does not rebuild the form, so callers that change the score or name call buildStatsForm
        // first.
        Display.getDisplay(midlet).setCurrent(statsForm);
        currentCommands = statsCommands;
        screenState = 1;
    }

    /**
     * Difficulty selection
     */
    public void showDifficultyList() {
        Display.getDisplay(midlet).setCurrent(difficultyList);
        currentCommands = backCommands;
        screenState = 6;
    }

    /**
     * Character selection
     */
    public void showCharacterSelect() {
        // The list is created before it is displayed, so the selection always starts on a fresh
        // list.
        createCharacterList();
        Display.getDisplay(midlet).setCurrent(characterList);
        currentCommands = backCommands;
        screenState = 4;
    }

    /**
     * Game options menu
     */
    public void showOptions() {
        Display.getDisplay(midlet).setCurrent(optionsList);
        currentCommands = backCommands;
        screenState = 5;
    }

    /**
     * SMS phone number entry
     */
    public void showPhoneEntry() {
        Display.getDisplay(midlet).setCurrent(phoneBox);
        currentCommands = backCommands;
        screenState = 7;
    }

    /**
     * SMS message entry
     */
    public void showMessageEntry() {
        Display.getDisplay(midlet).setCurrent(messageBox);
        currentCommands = backCommands;
        screenState = 8;
    }

    /**
     * Ask whether to submit the score online
     */
    private void showUploadQuestion() {
        Display.getDisplay(midlet).setCurrent(uploadForm);
        currentCommands = yesNoCommands;
        screenState = 9;
    }

    /**
     * Show the wait screen and start score submission
     */
    private void startSubmit() {
        // Shares sendingForm with startSms. screenState tells the two apart, and cases 11
        // and 13 ignore commands while the loop does the work.
        Display.getDisplay(midlet).setCurrent(sendingForm);
        currentCommands = yesNoCommands;
        screenState = 11;
        pendingSubmit = true;
    }

    private void showErrorForm() {
        Display.getDisplay(midlet).setCurrent(errorForm);
        currentCommands = yesNoCommands;
        screenState = 12;
    }

    private void startSms() {
        Display.getDisplay(midlet).setCurrent(sendingForm);
        currentCommands = yesNoCommands;
        screenState = 13;
        pendingSms = true;
    }

    private void showNickTaken() {
        nickTakenForm = new Form(ConfigLoader.nameTaken);
        nickTakenForm.append(ConfigLoader.nameTakenText + HighscoreForm.altNick + " " + ConfigLoader.instead);
        currentCommands = nickCommands;
        for (int i = 0; i < currentCommands.length; i++) {
            nickTakenForm.addCommand(currentCommands[i]);
        }
        nickTakenForm.setCommandListener(this);
        Display.getDisplay(midlet).setCurrent(nickTakenForm);
        screenState = 14;
    }

    /**
     * Main menu processing loop
     */
    public void run() {
        String serverResponse;
        int submitResult;
        // showMainMenu may itself set exitCode to 1 and clear running, so running is decided only
        // after it returns.
        showMainMenu();
        if (running) {
            return;
        }
        running = exitCode != 1;
        // Polls the two flags continuously. A submit is handled before an SMS in the same pass.
        while (running) {
            if (pendingSubmit) {
                pendingSubmit = false;
                // A result of 0 proceeds to fetch and show the highscores, -2 means the nick is
                // taken and shows that prompt, and anything else shows the error form with a retry
                // choice.
                submitResult = HighscoreForm.submitNick(gameData.getName(), gameData);
                if (submitResult == 0) {
                    serverResponse = HighscoreForm.requestHighscore(gameData.getScore(), gameData.getName());
                    submitForm = new Form(ConfigLoader.highScores);
                    // Only a result of 0 from showHighscore shows the list; anything else shows
                    // the error form.
                    submitResult = HighscoreForm.showHighscore(serverResponse, submitForm);
                    if (submitResult == 0) {
                        submitForm.addCommand(okCommand);
                        submitForm.setCommandListener(this);
                        screenState = 10;
                        Display.getDisplay(midlet).setCurrent(submitForm);
                        currentCommands = okCommands;
                        // The stats form is rebuilt so that case 10's return to stats shows the
                        // stored data.
                        buildStatsForm();
                    } else showErrorForm();
                } else if (submitResult == -2) showNickTaken();
                else showErrorForm();
            }
            if (!pendingSms) continue;
            pendingSms = false;
            // Send the score by SMS
            try {
                Thread.sleep(200L);
                // Text sent is the game title, a line break, the score with the points word, a
                // line break, and the user's message.
                serverResponse = ConfigLoader.gameTitle + "\n" + gameData.getScore() + " " + ConfigLoader.points + "\n" + messageText;
                Connection conn = new Connection("SMS:" + phoneNumber + ":" + "555010203");
                conn.send(serverResponse.getBytes());
                // Success and failure both return to stats. A failure adds an error alert that
                // stays until dismissed and then shows statsForm.
                showStats();
            } catch (Exception ex) {
                showStats();
                Alert alert = new Alert(ConfigLoader.sms, ConfigLoader.smsError, null, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                Display.getDisplay(midlet).setCurrent(alert, statsForm);
            }
        }
        // Release references
        if (characterList != null) {
            // Listeners are detached and screens dropped so that the discarded screens no longer
            // call back into this object.
            characterList.setCommandListener(null);
        }
        difficultyList.setCommandListener(null);
        mainList.setCommandListener(null);
        optionsList.setCommandListener(null);
        infoForm = null;
        aboutForm = null;
        statsForm = null;
        uploadForm = null;
        submitForm = null;
        sendingForm = null;
        errorForm = null;
        difficultyList = null;
        mainList = null;
        optionsList = null;
        System.gc();
    }

    /**
     * Handle all menu interactions
     */
    public void commandAction(Command command, Displayable displayable) {
        // Track command position
        int commandIndex = 0;
        // Finds the pressed command's position. If it is not found, commandIndex equals the array
        // length. For example, List.SELECT_COMMAND with backCommands gives 1.
        if (currentCommands != null) {
            while (commandIndex < currentCommands.length && currentCommands[commandIndex] != command)
                ++commandIndex;
        }
        switch (screenState) {
            // Main menu
            case 0:
                // Item positions follow mainMenuItems: play, score, info, about, options, exit.
                switch (mainList.getSelectedIndex()) {
                    case 0:
                        showCharacterSelect();
                        break;
                    case 1:
                        showStats();
                        break;
                    case 2:
                        showInfo();
                        break;
                    case 3:
                        showAbout();
                        break;
                    case 4:
                        showOptions();
                        break;
                    case 5:
                        // Exit gives exitCode -1 and the wait screen when all six characters are
                        // unlocked, and exitCode 2 otherwise.
                        if (HighScoreStore.lastUnlocked == 5) {
                            Display.getDisplay(midlet).setCurrent(waitForm);
                            running = false;
                            exitCode = -1;
                            return;
                        }
                        running = false;
                        exitCode = 2;
                        return;
                    case 6:
                        Display.getDisplay(midlet).setCurrent(waitForm);
                        running = false;
                        exitCode = -1;
                        return;
                }
                return;
            // Game stats handler
            case 1:
                // Back is index 3; a zero score also returns to the main menu whatever was chosen.
                if (commandIndex == 3 || gameData.getScore() == 0) {
                    showMainMenu();
                    return;
                } else if (commandIndex == 0) {
                    showPhoneEntry();
                    return;
                } else if (commandIndex == 1) {
                    showUploadQuestion();
                    return;
                } else if (commandIndex == 2) {
                    // Reset clears the score and upload state, saves, and rebuilds the form, which
                    // then offers only Back.
                    gameData.setScore(0);
                    HighScoreStore.uploadState = 0;
                    gameData.save();
                    showMainMenu();
                    buildStatsForm();
                    showStats();
                    return;
                } else {
                    showStats();
                    return;
                }
            // Info/About handler
            case 2:
            case 3:
                showMainMenu();
                return;
            case 4:
                if (commandIndex == 0) showMainMenu();
                else {
                    // Entries above lastUnlocked are locked. For example, with lastUnlocked 2,
                    // choosing entry 3 shows the warning instead of the difficulty list.
                    if (characterList.getSelectedIndex() > HighScoreStore.lastUnlocked) {
                        showWarning();
                        return;
                    }
                    HighScoreStore.chosenCharacter = characterList.getSelectedIndex();
                    showDifficultyList();
                }
                return;
            case 5:
                // Back (index 0) commits the toggles. An unchecked entry stores 1, meaning off,
                // and the choice is saved.
                if (commandIndex == 0) {
                    boolean[] flags = new boolean[2];
                    optionsList.getSelectedFlags(flags);
                    if (!flags[1]) HighScoreStore.vibrationOff = 1;
                    else HighScoreStore.vibrationOff = 0;
                    if (!flags[0]) HighScoreStore.soundOff = 1;
                    else HighScoreStore.soundOff = 0;
                    // Music is closed only while it is playing, and the player reference is then
                    // dropped. Any exception from the player is ignored.
                    if (HighScoreStore.soundOff == 1) {
                        try {
                            if (SplashScreen.music != null) {
                                if (SplashScreen.music.getState() == Player.STARTED) {
                                    SplashScreen.music.close();
                                    SplashScreen.music = null;
                                }
                            }
                        } catch (Exception ex) {
                        }
                    }
                    gameData.save();
                    showMainMenu();
                    return;
                }
                // falls through
            case 6:
                // Back returns to character selection. Choosing a difficulty stores it and ends
                // run's loop with exitCode left at 0.
                if (commandIndex == 0)
                    showCharacterSelect();
                else {
                    HighScoreStore.difficulty = difficultyList.getSelectedIndex();
                    running = false;
                    Display.getDisplay(midlet).setCurrent(waitForm);
                }
                return;
            case 7:
                if (command == okCommand) {
                    phoneNumber = phoneBox.getString();
                    // An empty phone number cancels and returns to stats; otherwise the message
                    // text is asked for next.
                    if (phoneNumber.compareTo("") == 0) showStats();
                    else showMessageEntry();
                    return;
                }
                break;
            case 8:
                if (command == okCommand) {
                    // The message text is read here, before startSms sets the flag that run's loop
                    // reads.
                    messageText = messageBox.getString();
                    startSms();
                    return;
                }
                break;
            case 9:
                // Index 1 is No. Yes starts the upload.
                if (commandIndex == 1) showStats();
                else startSubmit();
                return;
            case 10:
                // The highscore form is dropped once its OK is pressed.
                submitForm = null;
                showStats();
                // falls through
            case 11:
            case 13:
                return;
            case 12:
                // On the error form, No returns to stats and Yes retries the upload.
                if (commandIndex == 1) showStats();
                else startSubmit();
                return;
            case 14:
                if (commandIndex == 0) {
                    // Accept takes the name suggested by HighscoreForm and resubmits, change asks
                    // for a new name, and skip returns to stats.
                    gameData.setName(HighscoreForm.altNick);
                    startSubmit();
                    return;
                } else if (commandIndex == 1) {
                    showNameEntry("");
                    return;
                } else if (commandIndex == 2) {
                    showStats();
                    super.lastAction = 0;
                    return;
                }
                // falls through
            case 15:
                if (command == okCommand) {
                    String nick = nameBox.getString();
                    // The name is cut to 15 characters and trimmed. Only a changed name is stored,
                    // which also resets uploadState and saves. The upload starts either way.
                    if (nick.length() > 15) nick = nick.substring(0, 15);
                    nick = nick.trim();
                    if (gameData.getName().trim().compareTo(nick) != 0) {
                        gameData.setName(nick);
                        HighScoreStore.uploadState = 0;
                        gameData.save();
                    }
                    startSubmit();
                    return;
                }
                // falls through
            case 16:
                if (commandIndex == 0) {
                    showMainMenu();
                    return;
                }
                showCharacterSelect();
                return;
            case 17:
                if (commandIndex == 0) {
                    showMainMenu();
                    return;
                }
                buildStatsForm();
                showStats();
                // falls through
            case 18:
                // OK on the locked-character warning returns to character selection.
                showCharacterSelect();
                break;
            default:
                break;
        }
    }

    /**
     * Clean up resources
     */
    public void releaseResources() {
        // Drops the screen references. A later commandAction or run would meet null fields.
        mainList = null;
        difficultyList = null;
        optionsList = null;
        characterList = null;
        waitForm = null;
        nickTakenForm = null;
        nameBox = null;
        okCommand = null;
        infoForm = null;
        aboutForm = null;
        statsForm = null;
        uploadForm = null;
        submitForm = null;
        sendingForm = null;
        errorForm = null;
        phoneBox = null;
        messageBox = null;
        System.gc();
    }

    /**
     * Nothing is drawn, because every screen here is an LCDUI list, form or text box rather than
     * this canvas.
     */
    public void paint(Graphics graphics) {
    }

    public int getExitCode() {
        return exitCode;
    }
}
