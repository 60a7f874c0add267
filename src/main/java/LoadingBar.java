/*
 * Shows the please-wait text with a progress bar below it that fills and shifts from red to green
 * as value nears maxValue. run calls flushGraphics every 5 ms while running stays true; callers
 * update value and clear running to stop.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class LoadingBar extends BaseGameCanvas implements Runnable {
    public boolean running = false;
    private String message;
    private int textX;
    private int barY;
    private int textWidth;
    private int textY;
    public int maxValue;
    public int value;
    Font font;

    public LoadingBar(int max) {
        super(true);
        this.message = ConfigLoader.pleaseWait;
        System.gc();
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        this.maxValue = max;
        this.value = 0;
        this.textWidth = this.font.stringWidth(this.message);
        // Centers the text; the bar reuses the text's x and width.
        this.textX = this.getWidth() - this.textWidth >> 1;
        this.barY = (this.getHeight() >> 1) + 1 - 4;
        this.textY = (this.getHeight() >> 1) - this.font.getHeight() - 4;
    }

    public void releaseFont() {
        this.font = null;
    }

    public void paint(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 101, 80);
        graphics.setColor(0);
        graphics.drawRect(this.textX, this.barY, this.textWidth, 8);
        if (this.maxValue > 0 && this.value > 0) {
            int temp;
            if ((temp = (this.textWidth - 2) * this.value / this.maxValue) > this.textWidth) {
                temp = this.textWidth;
            }

            // The level is value scaled to 0..15, with green = level x 17 and red = (15 - level) x
            // 17. For maxValue 100 and value 50 the level is 12800 / 1706 = 7, giving green 119
            // and red 136.
            graphics.setColor((this.value << 8) / ((this.maxValue << 8) / 15) * 17 << 8 | 0 | (15 - (this.value << 8) / ((this.maxValue << 8) / 15)) * 17 << 16);
            graphics.fillRect(this.textX + 1, this.barY + 1, temp, 6);
        }

        graphics.setFont(this.font);
        graphics.setColor(0);
        graphics.drawString(this.message, this.textX, this.textY, Graphics.TOP | Graphics.LEFT);
    }

    public void update() {
    }

    public int getResult() {
        return 0;
    }

    public void run() {
        this.running = true;

        while (this.running) {
            this.flushGraphics();

            try {
                Thread.sleep(5L);
            } catch (Exception e) {
            }
        }

    }
}
