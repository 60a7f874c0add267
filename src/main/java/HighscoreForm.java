/*
 * Runs the after-game score dialog: it shows the score, lets the player enter a nickname,
 * registers that nickname with a server, uploads the score and lists the returned ranking. The
 * constructor builds the forms the entry state needs, run() picks the first screen and then loops
 * until finished is set, and commandAction moves an int state between screens as the player
 * answers. Because commandAction runs on the UI event thread, it only sets pendingSubmit, and the
 * loop in run() makes the blocking network calls. Nicknames travel as four hex digits per
 * character, and the ranking reply is read at fixed offsets.
 */
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

class HighscoreForm extends BaseCanvas implements CommandListener {

	int score;
	/**
	 * Screen state: 0 nickname entry, 1 upload question, 2 retry after an error, 3 ranking shown,
	 * 4 incoming message, 5 sending, 7 nickname taken, 8 unlock notice, 9 score shown;
	 * commandAction switches on it.
	 */
	int state;

	/**
	 * Set by commandAction or checkHighscore to end the loop in run(); volatile because the event
	 * thread writes it while the run thread reads it.
	 */
	public volatile boolean finished;
	public boolean busy;
	/**
	 * Set by showSending on the event thread and consumed by run(), which then does the blocking
	 * submission once per set.
	 */
	private volatile boolean pendingSubmit;

	/**
	 * Replacement nickname decoded from the server's reply by submitNick, offered in the
	 * name-taken form and adopted if the player accepts it.
	 */
	public static String altNick;

	private TextBox nickBox;
	private HighScoreStore gameStore;
	private Alert alert;
	private MIDlet midlet;

	private Command okCommand;

	private Form unlockForm;
	private Form nickTakenForm;
	private Form uploadForm;
	private Form retryForm;
	private Form resultsForm;
	private Form messageForm;
	private Form sendingForm;

	/**
	 * Commands of the current screen in order; commandAction turns the pressed command into its
	 * index, so index 0 means yes or accept.
	 */
	private Command[] activeCommands;

	private static Command[] yesNoCommands = {
			new Command(ConfigLoader.yes, Command.OK, 1),
			new Command(ConfigLoader.no, Command.STOP, 2), };

	private static Command[] nickCommands = {
			new Command(ConfigLoader.accept, Command.STOP, 1),
			new Command(ConfigLoader.change, Command.BACK, 2),
			new Command(ConfigLoader.skip, Command.BACK, 3), };

	private Form scoreForm;

	public HighscoreForm(MIDlet midlet, HighScoreStore store, int state,
			String nick) {

		this.state = state;
		this.gameStore = store;
		busy = false;
		finished = false;
		this.midlet = midlet;
		okCommand = new Command(ConfigLoader.ok, Command.OK, 1);
		pendingSubmit = false;

		// States 0 and 9 follow a finished game and need every form of the score flow; state 4
		// needs only the message form.
		if ((this.state == 0) || (this.state == 9)) {
			// The nickname box is built here even for state 9, since case 8 of commandAction shows
			// it after the unlock notice.
			buildNickBox(this.gameStore.getName().trim());

			alert = new Alert(ConfigLoader.newBestScore, "\n  "
					+ GameScreen.score + " " + ConfigLoader.points, null,
					AlertType.INFO);
			alert.setTimeout(Alert.FOREVER);
			if (this.gameStore.newBest) {
				scoreForm = new Form(ConfigLoader.newBestScore);
			} else {
				scoreForm = new Form(ConfigLoader.scoreTitle);
			}
			scoreForm.append("\n  " + GameScreen.score + " "
					+ ConfigLoader.points);

			scoreForm.addCommand(okCommand);
			scoreForm.setCommandListener(this);

			uploadForm = new Form(ConfigLoader.uploadScore);
			uploadForm.append(ConfigLoader.uploadQuestion);

			activeCommands = yesNoCommands;
			for (int i = 0; i < activeCommands.length; i++)
				uploadForm.addCommand(activeCommands[i]);

			uploadForm.setCommandListener(this);

			// the wait screen while sending
			sendingForm = new Form(ConfigLoader.sending);
			sendingForm.append(new StringItem("",ConfigLoader.oneMoment));
			sendingForm.setCommandListener(this);

			retryForm = new Form(ConfigLoader.error);
			retryForm.append(ConfigLoader.serverError);

			activeCommands = yesNoCommands;
			for (int i = 0; i < activeCommands.length; i++)
				retryForm.addCommand(activeCommands[i]);

			retryForm.setCommandListener(this);

			resultsForm = new Form(ConfigLoader.highScores);
			resultsForm.setCommandListener(this);
			resultsForm.addCommand(okCommand);

			// Completing the game shows the unlock notice first and moves to state 8; its OK then
			// leads to nickname entry or ends the dialog, depending on newBest.
			if ( GameScreen.finished == true )
			{
				unlockForm = new Form(ConfigLoader.wellDone);
				unlockForm.setCommandListener(this);
				activeCommands = MenuCanvas.okCommands;
				for (int i = 0; i < activeCommands.length; i++)
					unlockForm.addCommand(activeCommands[i]);

				// lastUnlocked counts from 1, so it is shifted down by one to index
				// otherCharacters.
				unlockForm.append(ConfigLoader.youHaveUnlocked + " " + ConfigLoader.otherCharacters[HighScoreStore.lastUnlocked-1] + "." );
				
				Display.getDisplay(this.midlet).setCurrent(unlockForm);
				
				activeCommands = MenuCanvas.okCommands;
				this.state = 8;
			}
			
		} else {
			// For state 4 the nick argument carries the message text, which is shown as is.
			if (this.state == 4) {
				messageForm = new Form(ConfigLoader.scoreTitle);
				messageForm.append(nick);
				messageForm.addCommand(okCommand);
				messageForm.setCommandListener(this);
			}
		}
	}

	private void buildNickBox(String input) {
		// The box accepts at most 12 characters.
		nickBox = new TextBox(ConfigLoader.yourName, input, 12,
				TextField.ANY);
		nickBox.addCommand(okCommand);
		nickBox.setCommandListener(this);
	}

	/**
	 * Offers altNick in place of the taken name with accept, change and skip commands, and enters
	 * state 7.
	 */
	private void showNickTaken() {
		nickTakenForm = new Form(ConfigLoader.nameTaken);
		nickTakenForm.append(ConfigLoader.nameTakenText + altNick + " "
				+ ConfigLoader.instead);

		activeCommands = nickCommands;
		for (int i = 0; i < activeCommands.length; i++)
			nickTakenForm.addCommand(activeCommands[i]);

		nickTakenForm.setCommandListener(this);

		Display.getDisplay(midlet).setCurrent(nickTakenForm);
		activeCommands = nickCommands;
		state = 7;
	}

	public void run() {
		// One initial screen is chosen: 4 shows the message, 8 the unlock notice, 9 the score, and
		// 0 either the nickname box behind the new-best alert or, when a preset character is in
		// use, the score with the state switched to 9.
		if (state == 4) {
			Display.getDisplay(midlet).setCurrent(messageForm);
		}

		if (state == 8) {
			Display.getDisplay(midlet).setCurrent(unlockForm);
		}
		
		if (state == 9) {
			Display.getDisplay(midlet).setCurrent(scoreForm);
		} else if (state == 0) {
			// A character of -1 means no preset name, so the player types one; otherwise the
			// stored preset name is kept.
			if (StackAttack2.character == -1) {
				Display.getDisplay(midlet).setCurrent(alert, nickBox);
			} else {
				Display.getDisplay(midlet).setCurrent(scoreForm);
				state = 9;
			}
		}
		
		while (!(finished)) 
		{
			if (pendingSubmit) 
			{
				pendingSubmit = false;
				int result;
				// -2 means the server proposed altNick; continue returns to the loop so the
				// name-taken form waits for the player's answer.
				if ((result = submitNick(gameStore.getName(), gameStore)) == -2) 
				{
					lastAction = 0;
					showNickTaken();
					continue;
				}
			    
				// 0 means the name is registered or already was, so the score goes up next; -1 and
				// -3 both lead to the retry form.
				if (result == 0) 
				{
					checkHighscore(GameScreen.score, gameStore.getName());
					lastAction = 0;
				} 
				else
				{
					showRetryForm();
				}
			}
		}
		System.gc();
	}

	private void showUploadQuestion() {
		Display.getDisplay(midlet).setCurrent(uploadForm);
		activeCommands = yesNoCommands;
		state = 1;
	}

	private void showRetryForm() {
		Display.getDisplay(midlet).setCurrent(retryForm);
		activeCommands = yesNoCommands;
		state = 2;
	}

	private void showResults() {
		Display.getDisplay(midlet).setCurrent(resultsForm);
		activeCommands = yesNoCommands;
		state = 3;
	}

	private void showSending() {
		Display.getDisplay(midlet).setCurrent(sendingForm);
		activeCommands = yesNoCommands;
		state = 5;
		pendingSubmit = true;
	}

	/**
	 * Each char becomes exactly four lowercase hex digits, zero-padded; for example 'A' (0x41)
	 * becomes "0041" and "Ab" becomes "00410062".
	 */
	private static String encodeHex(String in) {
		String out = "";

		for (int i = 0; i < in.length(); i++) {
			String hexString = Integer.toHexString(in.charAt(i));
			while (hexString.length() < 4)
				hexString = "0" + hexString;
			out += hexString;
		}
		return out;
	}

	/**
	 * Reverses encodeHex by reading four digits per char: the first two give the high byte,
	 * shifted by 12 and 8, the last two the low byte, so "0041" gives 65, which is 'A'. The length
	 * must be a multiple of four.
	 */
	private static String decodeHex(String in) {
		String out = "";
		for (int i = 0; i < in.length(); i += 4) {
			// four hex digits per char
			char h = in.charAt(i + 2);
			char l = in.charAt(i + 3);
			int c = 16 * Character.digit(h, 16) + Character.digit(l, 16);
			c += Character.digit(in.charAt(i), 16) << 12 | Character.digit(in.charAt(i + 1), 16) << 8;

			out += (char) c;
		}
		return out;
	}

	/**
	 * Returns 0 if the name was already registered locally or the server accepted it (then it is
	 * stored and saved), -2 if the server answered with an alternative nick (kept in altNick), -3
	 * on any connection error or a reply of 256 or more characters, and -1 for any other reply.
	 */
	public static int submitNick(String nick, HighScoreStore store) {
    	System.gc();
		int result = 0;

		if (store.hasName(nick))
			return 0;

		Connection c = null;
		InputStream is = null;
		StringBuffer strbuf = new StringBuffer("");
		String hexNick;

		hexNick = encodeHex(nick);

		try {
			int ch;

			String IMEI = System.getProperty("com.siemens.IMEI");
			IMEI = IMEI.trim();

			String strRequest = "http://203.0.113.10/hs/user.asp?" + "imei="
					+ IMEI + "&" + "nick=" + hexNick + "&"  + "appid=YOUR_APP_ID" + "&"
					+ "mnc="
					+ System.getProperty("com.siemens.MNC") + "&" + "mcc="
					+ System.getProperty("com.siemens.MCC");
			

			// At most 256 characters are read; if the counter reaches zero the reply counts as too
			// long.
			int messageLength = 256;

			c = (HttpConnection) Connector.open(strRequest);
			is = ((InputConnection) c).openInputStream();

			while (((ch = is.read()) != -1) && (messageLength > 0)) {
				strbuf.append((char) ch);
				--messageLength;
			}

			// Antwort zu lang
			if (messageLength == 0)
				return -3;
		} catch (Exception e) {
			// Any failure in the request, including a missing IMEI property, ends here as -3.
			result = -3;
		} finally {
			// The closes run in finally, also after the early -3 return; each close sits in its
			// own try because either reference may still be null.
			try {
				is.close();
				is = null;
			} catch (Exception e) {
			}
			try {
				c.close();
				c = null;
			} catch (Exception e) {
			}
			System.gc();
		}

		if (result == -3)
			return result;

		// Antwort analysieren.

		String regMessage = strbuf.toString();
		// The whole reply must match exactly; extra whitespace or a line break makes it an invalid
		// answer, -1.
		String successMessage = "registration successful";

		String strAltNick = "alternative nick:";

		// alternativen Nicknamen erhalten
		if (regMessage.startsWith(strAltNick)) {
			// The text after the prefix is decoded four hex digits per character.
			altNick = decodeHex(regMessage.substring(strAltNick.length()));

			return -2;
		}

		// registirerung erfolgreich
		if (regMessage.compareTo(successMessage) == 0) {
			store.addName(nick);
			store.save();
			return 0;
		}

		// alles andere ungueltig
		return -1;
	}

	/**
	 * The reply must start with "00" (char 48 is '0'). Then come the player's place in 8 hex
	 * digits and four entries of a 48-digit nickname (12 chars) plus an 8-digit score, so the
	 * entries start at 10, 66, 122 and 178 and the reply spans 234 characters. A wrong prefix
	 * returns -1 without touching the form.
	 */
	public static int showHighscore(String result, Form f) {
		if ((result.charAt(0) != 48) || (result.charAt(1) != 48)) {
			return -1;
		}

		int place = HighscoreForm.parseHex(result, 2, 8);

		String firstNick = HighscoreForm.decodeChunk(result, 10, 48);
		int firstHigh = HighscoreForm.parseHex(result, 58, 8);
		String secondNick = HighscoreForm.decodeChunk(result, 66, 48);
		int secondHigh = HighscoreForm.parseHex(result, 114, 8);
		String thirdNick = HighscoreForm.decodeChunk(result, 122, 48);
		int thirdHigh = HighscoreForm.parseHex(result, 170, 8);
		String fourthNick = HighscoreForm.decodeChunk(result, 178, 48);
		int fourthHigh = HighscoreForm.parseHex(result, 226, 8);

		f.append(ConfigLoader.yourPlace + " "
				+ place + "\n\n");

		f.append(ConfigLoader.bestScores);

		f.append("1: " + firstNick + " " + firstHigh);
		f.append("2: " + secondNick + " " + secondHigh);
		f.append("3: " + thirdNick + " " + thirdHigh);
		f.append("4: " + fourthNick + " " + fourthHigh);

    	System.gc();
		return 0;
	}

	/**
	 * Uploads the score and shows the ranking; a failed request leads to the retry form, and a
	 * reply without the "00" prefix ends the dialog.
	 */
	public void checkHighscore(int myHigh, String nick) {
		System.out.println("Starting...");

		String result = requestHighscore(myHigh, nick);

		System.out.println("Starting...1");

		if (result.startsWith("Broken"))
			showRetryForm();
		else if (showHighscore(result, resultsForm) != 0) {
			finished = true;
		} else
			showResults();

	}

	/**
	 * The nickname is trimmed and hex-encoded, and the score is XORed with a fixed constant and
	 * sent as eight zero-padded hex digits. Returns "Broken" on any exception or a reply longer
	 * than 260 characters, otherwise the raw reply.
	 */
	public static String requestHighscore(int myHigh, String nick) {
    	System.gc();

		Connection c = null;
		InputStream is = null;
		StringBuffer strbuf = new StringBuffer("");
		int count = 0;
		int res;

		String hexNick;
		String hexScore;

		nick = nick.trim();
		hexNick = encodeHex(nick);

		hexScore = Integer.toHexString(myHigh ^ 0xfec17a11);
		while (hexScore.length() < 8)
			hexScore = "0" + hexScore;

		try {
			String IMEI = System.getProperty("com.siemens.IMEI");
			String strRequest;
			IMEI = IMEI.trim();

			strRequest = "http://203.0.113.10/hs/hs.asp?" + 
											"appid=YOUR_APP_ID&" +
											"imei=" + IMEI + "&" + 
											"nick=" + hexNick + "&"
											+ "hs=" + hexScore;

			c = (HttpConnection) Connector.open(strRequest);
			is = ((InputConnection) c).openInputStream();

			while ((res = is.read()) != -1) {
				strbuf.append((char) res);
				count++;
			}
		} catch (Exception e) {
			return "Broken";
		} finally {
			try {
				is.close();
				is = null;
			} catch (Exception e) {
			}
			try {
				c.close();
				c = null;
			} catch (Exception e) {
			}
		}

		// The reply is read in full before this length check, so an oversized reply is still
		// downloaded.
		if (count > 260) {
			return "Broken";
		}

    	System.gc();
		return strbuf.toString();
	}

	/**
	 * Copies len characters from start and parses them as hex; returns 0 if the string is too
	 * short. Example: parseHex("00000000ff", 2, 8) reads "000000ff" and gives 255.
	 */
	private static int parseHex(String data, int start, int len) {
		String value;
		int retval;

		value = "";
		try {
			for (int i = 0; i < len; i++) {
				value += data.charAt(start++);
			}
		} catch (Exception e) {
			return 0;
		}

		retval = Integer.parseInt(value, 16);

		return retval;
	}

	/**
	 * Decodes len hex digits, four per character, dropping characters whose value is 0 so zero
	 * padding vanishes; if the string ends early, the characters decoded so far are returned.
	 */
	private static String decodeChunk(String value, int start, int len) {
		int retval;

		String nick = "";

		try {
			for (int i = 0; i < len; i += 4) {
				char ch1 = value.charAt(start++);
				char ch2 = value.charAt(start++);
				char ch3 = value.charAt(start++);
				char ch4 = value.charAt(start++);

				retval = Character.digit(ch1, 16) << 12 | Character.digit(ch2, 16) << 8
						| Character.digit(ch3, 16) << 4 | Character.digit(ch4, 16);

				if (retval != 0)
					nick += (char) retval;
			}
		} catch (Exception e) {
			return nick;
		}
		return nick;
	}

	// override
	public void commandAction(Command c, Displayable d) {
		// cmdId becomes the index of c in activeCommands, or its length when c is not there, as
		// with okCommand on a form whose list lacks it.
		int cmdId = 0;

		// not found leaves cmdId at activeCommands.length
		if (activeCommands != null) {
			for (cmdId = 0; cmdId < activeCommands.length; cmdId++) {
				if (activeCommands[cmdId] == c) {
					break;
				}
			}
		}

		switch (state) {
		case 0:
			// Without okCommand, case 0 falls through to case 1 and uses cmdId.
			if (c == okCommand) {
				String oldNick = gameStore.getName().trim();
				String newNick = nickBox.getString();
				// The name is cut to 15 chars and trimmed; a changed name resets
				// HighScoreStore.uploadState and is saved before the upload question.
				if (newNick.length() > 15) {
					newNick = newNick.substring(0, 15);
				}
				newNick = newNick.trim();
				if (oldNick.compareTo(newNick) != 0) {
					gameStore.setName(newNick);
					HighScoreStore.uploadState = 0;
					gameStore.save();
				}

				showUploadQuestion();
				break;
			}
		case 1:
			if (cmdId == 0) {
				showSending();
			} else {
				finished = true;
			}
			break;
		case 2:
			// Yes on the retry form goes back to the upload question instead of resending at once.
			if (cmdId == 0)
				showUploadQuestion();
			else
				finished = true;
			break;

		case 3:
		case 4:
		case 5:
		case 6:
			finished = true;
			break;
			
		// Accept adopts altNick and asks again about the upload, change opens an empty nickname
		// box in state 0, skip ends the dialog; any other command falls through to case 8.
		case 7:
			if (cmdId == 0) {
				gameStore.setName(altNick);
				showUploadQuestion();
				break;
			}
			if (cmdId == 1) {
				buildNickBox("");
				Display.getDisplay(midlet).setCurrent(nickBox);
				state = 0;
				break;
			}
			if (cmdId == 2) {
				finished = true;
				lastAction = 0;
				break;
			}
			
		case 8:
			// Shows the new-best alert over the nickname box; only a pending new best continues to
			// nickname entry, and newBest is cleared so it is handled once.
			Display.getDisplay(midlet).setCurrent(alert, nickBox);

			if (gameStore.newBest == true)
			{
	      		state = 0;
	      		gameStore.newBest = false;
			}
			else
			{
				finished = true;
			}
			break;

		// With no new best, case 9 falls through to default and ends the dialog.
		case 9:
			if ( gameStore.newBest == true )
			{
				showUploadQuestion();
				break;
			}
		default:
			finished = true;
			break;
		}
	}

	/**
	 * Detaches listeners and drops form references so the collector can reclaim them; runCanvas
	 * calls it after the dialog's thread has ended.
	 */
	public void releaseResources() {
		nickBox = null;
		alert = null;
		okCommand = null;

		if (nickTakenForm != null) {
			nickTakenForm.setCommandListener(null);
			nickTakenForm = null;
		}

		if (uploadForm != null) {
			uploadForm.setCommandListener(null);
			uploadForm = null;
		}

		if (retryForm != null) {
			retryForm.setCommandListener(null);
			retryForm = null;
		}

		if (resultsForm != null) {
			resultsForm.setCommandListener(null);
			resultsForm = null;
		}

		if (messageForm != null) {
			messageForm.setCommandListener(null);
			messageForm = null;
		}

		if (sendingForm != null) {
			sendingForm.setCommandListener(null);
			sendingForm = null;
		}

		System.gc();
	}
	
	public void paint( Graphics g) {
		
	}
	
	public int getExitCode() {
		return score;
	}
}
