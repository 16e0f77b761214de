/*
 * Plays single-player peg solitaire on a 7 by 7 board with its 16 corner cells cut away, which
 * leaves 33 holes, all filled except the centre. The constructor fits a square grid to the canvas,
 * builds one FElement per cell, then draws every cell into the off-screen image bg. paint only
 * copies bg and overlays the ring on the marked peg, so a changed cell must be redrawn into bg
 * through chgBG or printBG. Arrow keys walk the mark between pegs or, once FIRE turns on jump
 * mode, jump the marked peg. Keys work only while gsts is 1.
 */
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class SolitaireGrid extends Canvas implements CommandListener {
    /**
     * The constructor overwrites this with 7 before lvlInit reads it, and FElement's fixed cell
     * ids assume that 7.
     */
    int size = 3; // Root von elcount (also abihl bzw. abibr)
    int elcountb; // Breite
    int elcounth; // Höhe
    int elcount; // Gesamtanzahl

    int cw; // CanvasBreite
    int ch; // CanvasHöhe

    int gw; // GridBreite in px
    int gh; // GridHöhe in px
    int gx; // X der linken oberen Ecke
    int gy; // Y ".."

    int elw; // Elementbreite in px
    int elh; // Elementhöhe in px

    /**
     * Index into field of the peg that carries the selection ring; it starts at 25, the cell right
     * of the empty centre, and moves only onto occupied cells.
     */
    int markedid = 0; // Das ausgewählte Element
    /**
     * 1 while playing, 2 when no jump is left, 3 when one peg remains; keyPressed ignores input
     * unless it is 1.
     */
    int gsts = 0; // Spiel-Status
    /**
     * FIRE toggles it and move clears it when a jump fails; it also picks the ring colour, red for
     * jump mode and yellow for walking.
     */
    boolean jump = false; // true = markiertes Element springen

    int activeplayer = 2;
    boolean alone = true;
    int level = 1;

    Image bg;


    // Methoden und Objekte von J2ME
    MIDlet midlet;

    Display disp;

    Command cend;
    Command cneu;

    // Zufall
    Random rand;

    // Test
    String testinfo = "Test: ";

    // Spielfeld (alle Elemente) (indexiert ab 0 !!!)
    FElement field[];

    public SolitaireGrid(Solitaire midlet) {
        this.midlet = midlet;
        this.disp = Display.getDisplay(this.midlet);
        this.rand = new Random();
        // size must be set before lvlInit, which derives the cell count of 49 and all pixel sizes
        // from it.
        size = 7;

        // Land konstruieren
        if (lvlInit())
            gsts = 1;

        // Elemente anlegen
        field = new FElement[elcount];
        // Cells are built after lvlInit because each FElement computes its pixel corner from gx,
        // gy, gw and gh in its constructor.
        for (int i = 0; i < elcount; i++)
            field[i] = new FElement(i, this);

        // printBG draws every cell, so it needs the filled field array.
        printBG();

        this.setCommandListener(this);

        // The priorities only order the two commands in the device menu, with New first.
        cneu = new Command("New", Command.SCREEN, 1);
        this.addCommand(cneu);

        cend = new Command("End", Command.SCREEN, 4);
        this.addCommand(cend);
    }

    /**
     * Restores every cell's start layout in place, then rebuilds bg from it; without printBG the
     * screen would keep the old pegs, because paint only copies bg. Cell positions are kept, so
     * the grid is not re-fitted to the canvas.
     */
    protected void newgame() {
        for (int i = 0; i < field.length; i++)
            field[i].reinit();
        this.markedid = 25;
        this.jump = false;
        printBG();
        gsts = 1;
    }

    // Leveldaten initialisieren
    protected boolean lvlInit() {

        // Always returns true, so the constructor always sets gsts to 1.
        this.elcountb = size;
        this.elcounth = size;

        this.elcount = elcountb * elcounth;

        this.cw = this.getWidth();
        this.ch = this.getHeight();

        // Größte Fläche an Maximalspielfeld ausrechnen
        this.gw = this.cw;
        this.gh = this.ch;

        // The board is a square that fits the shorter canvas side with 5 px to spare, so 240 by
        // 320 gives 235 by 235.
        if (this.gw < this.gh) {
            this.gh = this.gw - 5;
            this.gw = this.gw - 5;
        } else {
            this.gw = this.gh - 5;
            this.gh = this.gh - 5;
        }

        // Trimming to a multiple of the cell count gives every cell the same whole pixel size: 235
        // - 235 % 7 = 231, so cells are 33 px.
        this.gw = this.gw - this.gw % this.elcountb;
        this.gh = this.gh - this.gh % this.elcounth;

        // Centres the grid; for 240 by 320 this puts the corner at 4, 44.
        this.gx = (this.cw - this.gw) / 2;
        this.gy = (this.ch - this.gh) / 2;

        this.elw = this.gw / this.elcountb;
        this.elh = this.gh / this.elcounth;

        markedid = 25;
        return true;
    }

    public void commandAction(Command c, Displayable s) {

        if (c == cend)
            midlet.notifyDestroyed();

        // New resets the board and gsts and then repaints, which also restarts a finished game.
        if (c == cneu) {
            newgame();
            repaint();
        }

    }

    //--------------------------------
    // Paint
    //--------------------------------

    // Mit erneutem drucken soll das bg neu gemalt werden !!!
    // (bevor Feld dann gedruckt wird)
    protected void paint(Graphics g) {
        // bg already holds every cell, so only the ring is drawn on top instead of all 49 cells.
        g.drawImage(bg, 0, 0, 0);
        field[markedid].printElementMark(g, markedid);
        // Nach Spielende (2 verloren, 3 gewonnen) steht der Text über dem Feld.
        if (gsts > 1)
            ausgabe(g);
    }

    /**
     * Allocates a fresh canvas-sized image on each call and paints the board colour plus all cells
     * into it; it runs at start and on New.
     */
    protected void printBG() {
        bg = Image.createImage(cw, ch);
        Graphics g = bg.getGraphics();
        g.setColor(150, 150, 250);
        g.fillRect(0, 0, getWidth(), getHeight());
        for (int i = 0; i < elcount; i++)
            field[i].printElement(g, i);
    }

    /**
     * Redraws one cell into the existing bg; jumpmove uses it for the three cells a jump changes.
     */
    protected void chgBG(int modi) {
        Graphics g = bg.getGraphics();
        field[modi].printElement(g, modi);
    }

    /**
     * Called from paint once the game is over: it draws all cells and the ring straight onto the
     * screen again, then puts the result text with its top at the grid centre, and alone chooses
     * between the single-player and the two-player wording.
     */
    public void ausgabe(Graphics g) {
        // Spielfeld zeichnen
        Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
                Font.SIZE_LARGE);
        Font f2 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);

        g.setFont(f);
        for (int i = 0; i < elcount; i++) {
            field[i].printElement(g, i);
        }

        // Gewählt anzeigen
        field[markedid].printElementMark(g, markedid);

        // Win oder Lose ?
        if (gsts > 1) {
            g.setFont(f);

            if (gsts == 2) {
                if (alone)
                    g.drawString("VERLOREN!", gx + gw / 2, gy + gh / 2,
                            Graphics.TOP | Graphics.HCENTER);
                else
                    g.drawString("ARROW wins", gx + gw / 2, gy + gh / 2,
                            Graphics.TOP | Graphics.HCENTER);
            }

            if (gsts == 3) {
                if (alone)
                    g.drawString("GEWONNEN!", gx + gw / 2, gy + gh / 2,
                            Graphics.TOP | Graphics.HCENTER);
                else
                    g.drawString("CROSS wins", gx + gw / 2, gy + gh / 2,
                            Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    /**
     * Ermittelt Element unter markedid und der Bewegung move (z.B. links)
     */
    protected int getMarkZiel(int alterid, int move) {
        // Move codes are 1 right, 2 down, 3 left and 4 up. The result is an occupied cell index,
        // or -1 when no peg is found in the searched range.
        int feldbreite = elcountb;
        int zielid = -1;
        int feldmin = 0;
        int feldmax = elcount - 1;

        // Step to the direct neighbour, or -1 off the board; moving right from column 6 yields a
        // multiple of 7, for example 27 + 1 = 28, which is column 0 of the next row.
        switch (move) {
        case 1:
            zielid = alterid + 1;
            if ((zielid % feldbreite) == 0)
                zielid = -1;
            break;
        case 2:
            zielid = alterid + feldbreite;
            if (zielid > feldmax)
                zielid = -1;
            break;
        case 3:
            if ((alterid % feldbreite) == 0)
                zielid = -1;
            else
                zielid = alterid - 1;
            break;
        case 4:
            zielid = alterid - feldbreite;
            if (zielid < feldmin)
                zielid = -1;
            break;
        }

        // Cut-away corner cells end the step; an empty hole is skipped by the recursion below,
        // which repeats the step from the hole, so from 25 moving left reaches the empty 24 and
        // goes on to 23.
        if ((zielid != -1) && (field[zielid].walk == false))
            zielid = -1;

        // Wenn zielid nicht OC ist rekursiv nochmal suchen
        if ((zielid != -1) && (field[zielid].oc == false))
            zielid = this.getMarkZiel(zielid, move);

        // Freies Feld irgendwo drauf ??
        if (zielid == -1) {
            // When the direction is blocked, fall back to index order: left and up take the
            // nearest occupied cell before alterid, right and down the nearest after it. From 27
            // moving right, the mark goes to 28 on the next row. Inside a recursion the scan
            // starts from the last hole reached.
            if (move == 3 || move == 4) {
                for (int i = alterid - 1; i > -1; i--) {
                    if (field[i].oc) {
                        return i;
                    }
                }
            } else {
                for (int i = alterid + 1; i < elcount; i++) {
                    if (field[i].oc) {
                        return i;
                    }
                }
            }
        }
        return zielid;
    }

    /**
     * Ermittelt das Nachbarelement von alterid in Richtung move (z.B. links)
     * @return int
     */
    protected int getJumpZiel(int alterid, int move) {
        // Same edge tests as getMarkZiel but with no skipping or fallback: the result is the
        // direct neighbour in direction move, whether or not it holds a peg, or -1 at the board
        // edge or a cut-away corner.
        int feldbreite = elcountb;
        int zielid = -1;
        int feldmin = 0;
        int feldmax = elcount - 1;

        switch (move) {
        case 1:
            zielid = alterid + 1;
            if ((zielid % feldbreite) == 0)
                zielid = -1;
            break;
        case 2:
            zielid = alterid + feldbreite;
            if (zielid > feldmax)
                zielid = -1;
            break;
        case 3:
            if ((alterid % feldbreite) == 0)
                zielid = -1;
            else
                zielid = alterid - 1;
            break;
        case 4:
            zielid = alterid - feldbreite;
            if (zielid < feldmin)
                zielid = -1;
            break;
        }

        if ((zielid != -1) && (field[zielid].walk == false)) {
            zielid = -1;
        }
        return zielid;
    }

    /**
     * Markiertes Element verschieben nach (move) (1 rechts, 2 unten, 3 links, 4 oben)
     * @return 1 bei Erfolg, sonst 0
     */
    protected int markmove(int move) {
        // -1 means no peg was found, so the mark stays where it is and nothing is repainted.
        int zielid = this.getMarkZiel(markedid, move);

        if (zielid == -1)
            return 0;

        markedid = zielid;
        this.repaint();

        return 1;
    }

    /**
     * Markiertes Element Springen nach (move) (1 rechts, 2 unten, 3 links, 4 oben)
     * @return 1 bei Erfolg, sonst 0
     */
    protected int jumpmove(int move) {
        // A jump needs an occupied neighbour mitid and an empty hole zielid right behind it in the
        // same direction; with the mark on 26, left gives mitid 25 and zielid 24, the centre that
        // is empty at the start.
        int alterid = markedid;
        int mitid = this.getJumpZiel(alterid, move);

        if (mitid == -1)
            return 0;
        if (!field[mitid].oc) // Übersprungenes Feld muss besetzt sein
            return 0;

        int zielid = this.getJumpZiel(mitid, move);
        if (zielid == -1)
            return 0;
        if (field[zielid].oc) // Feld hinter mitid muss frei sein
            return 0;

        // The source peg and the jumped peg are removed and the target is filled, so the peg count
        // drops by exactly one.
        field[alterid].oc = false;
        field[mitid].oc = false;
        field[zielid].oc = true;

        // Only the three changed cells are redrawn into bg before repaint copies it.
        chgBG(alterid);
        chgBG(mitid);
        chgBG(zielid);
        this.markedid = zielid;

        // The win is checked first because canjump is also false when only one peg remains, which
        // would otherwise mark the game as lost.
        if (winner()) {
            gsts = 3;
            showWinnerInfo();
        } else if (!canjump())
            gsts = 2;

        repaint();

        return 1;
    }

    /**
     * Schauen ob ich Gewinne
     */
    protected boolean winner() {
        // Counts the pegs over all 49 cells; exactly one left means the game is won.
        int pegs = 0;
        for (int i = 0; i < elcount; i++)
            if (field[i].oc)
                pegs++;
        return pegs == 1;
    }

    /**
     * Schauen ob irgendein Stein noch springen kann (gleiche Regel wie jumpmove)
     */
    protected boolean canjump() {
        // Tries every occupied cell in all four directions with jumpmove's rules and stops at the
        // first legal jump; if the whole scan finds none, the game is lost.
        for (int i = 0; i < elcount; i++)
            for (int move = 1; move <= 4; move++) {
                int mitid = field[i].oc ? getJumpZiel(i, move) : -1;
                int zielid = (mitid != -1 && field[mitid].oc) ? getJumpZiel(mitid, move) : -1;
                if (zielid != -1 && !field[zielid].oc)
                    return true;
            }
        return false;
    }

    protected void showWinnerInfo() {
        // Auf WINNER Dialog wechseln
        Alert a = new Alert("WINNER", "You are a Winner!", null, null);
        // Shown for 2000 ms, after which the display returns to this canvas.
        a.setTimeout(2000);
        disp.setCurrent(a, this);
    }

    protected void showInfo(String s) {
        // Auf Info Dialog wechseln
        Alert a = new Alert("INFO", s, null, null);
        // Works like showWinnerInfo but uses a 5000 ms timeout and the caller's text.
        a.setTimeout(5000);
        disp.setCurrent(a, this);
    }

    /**
     * zufallsroutine
     */
    protected int getzfzahl(int top) {
        // Takes the absolute random value modulo top and adds 1, so a random 17 with top 6 gives
        // 17 % 6 + 1 = 6; a top of 0 makes the modulo throw ArithmeticException.
        return Math.abs(rand.nextInt()) % top + 1;
    }

    /**
     * Prüft ob es in dieser Liste ein Element mit dem Wert repl gibt
     */
    protected boolean elinlist(int repl, int[] l) {
        // Linear scan; an empty array gives false.
        for (int j = 0; j < l.length; j++) {
            if (repl == l[j])
                return true;
        }
        return false;
    }

    //--------------------------------
    // Events
    //--------------------------------
    // Class-Event-Handlers
    protected void keyPressed(int key) {
        // getGameAction maps the device key code to UP, DOWN, LEFT, RIGHT or FIRE, so the same
        // handler works across keypads.
        int keyAction = getGameAction(key);

        // Input is ignored once the game is won or lost, until New resets gsts.
        if (gsts != 1)
            return;

        switch (keyAction) {

        case FIRE:
            // FIRE only toggles jump mode; the jump happens on the next arrow key, and repaint
            // switches the ring colour.
            jump = !jump;
            this.repaint();
            break;

        case UP:
            this.move(4);
            break;

        case LEFT:
            this.move(3);
            break;

        case RIGHT:
            this.move(1);
            break;

        case DOWN:
            this.move(2);
            break;

        default:
            break;
        }
    }

    /**
     * Holding a key repeats the same action, so a held arrow keeps walking or jumping.
     */
    protected void keyRepeated(int key) {
        keyPressed(key);
    }

    /**
     * Movelogik nur einmal im Programm
     * @return boolean
     */
    protected boolean move(int move) {

        // In jump mode an invalid jump leaves jump mode and moves the mark in the same direction
        // instead, so the key press still has an effect.
        if (jump) {
            // Wenn Spungresultat 0 kommt (also ungültiger Sprung) dann jump auf false
            if (this.jumpmove(move) == 0) {
                jump = false;
                this.markmove(move);
            }
        } else
            this.markmove(move);

        return true;
    }

    //--------------------------------
    // INNERE-KLASSE
    // Füllflächenelement
    //--------------------------------
    class FElement {
        String anz;
        int id; // Zählt bei 0 los
        /**
         * false for the 16 cut-away corner cells, which are drawn in board colour and are skipped
         * by every move.
         */
        boolean walk = false;
        /**
         * true when the cell holds a peg.
         */
        boolean oc = true; // Wenn true avaliable bzw. occupied
        /**
         * Pixel corner, computed once in the constructor from the grid geometry.
         */
        int x = 0; // Obere linke Ecke
        int y = 0; // Obere linke Ecke
        SolitaireGrid grid;
        boolean winnerfield = false;

        /**
         * Reads gx, gy, gw and gh of the enclosing grid, so lvlInit must have run first.
         */
        public FElement(int id_, SolitaireGrid grid_) {
            this.anz = id_ + "";
            this.id = id_;
            this.grid = grid_;

            // SCHWIERIGKEIT WIRD HIER BEIM LEVEL 1 GELÖST !!!!!!!!!! //

            switch (this.id) {
            // Ids of the four 2 by 2 corners of the 7 by 7 board, such as 0, 1, 7 and 8 at the top
            // left; these cells are off the board.
            case 0:
            case 1:
            case 5:
            case 6:
            case 7:
            case 8:
            case 12:
            case 13:
            case 35:
            case 36:
            case 40:
            case 41:
            case 42:
            case 43:
            case 47:
            case 48:
                this.walk = false;
                this.oc = false;
                break;
            default:
                // The other 33 cells are playable; only the centre 24, at row 3 and column 3,
                // starts empty, which leaves 32 pegs.
                this.walk = true;
                if (this.id == 24) // Feld in der Mitte
                    this.oc = false;
                else
                    this.oc = true;
            }

            this.x = this.getX(this.id);
            this.y = this.getY(this.id);
        }

        // Bei neuem Level reinit aller Felder (Typ muß erhalten bleiben)
        public void reinit() {

            // SCHWIERIGKEIT WIRD HIER BEIM LEVEL 1 GELÖST !!!!!!!!!! //

            switch (this.id) {
            // Repeats the constructor's layout table but keeps x and y; the two switches must stay
            // identical, or New would give a different board than the start.
            case 0:
            case 1:
            case 5:
            case 6:
            case 7:
            case 8:
            case 12:
            case 13:
            case 35:
            case 36:
            case 40:
            case 41:
            case 42:
            case 43:
            case 47:
            case 48:
                this.walk = false;
                this.oc = false;
                break;
            default:
                this.walk = true;
                if (this.id == 24) // Feld in der Mitte
                    this.oc = false;
                else
                    this.oc = true;
            }
        }

        protected int getX(int id) {
            // The column is id % width, and its offset is column * gw / width, e.g. id 10 gives
            // column 3 and 3*231/7 = 99.
            return gx + id % elcountb * gw / elcountb;
        }

        protected int getY(int id) {
            // Row number times the cell height: id 10 is row 1, so it sits at gy + 231 / 7 = gy +
            // 33.
            return gy + id / elcountb * gh / elcounth;
        }

        /**
         * Each cell first gets its background: white when playable, and board colour when cut
         * away.
         */
        public void printElement(Graphics g, int i) {
            g.setColor(0xFFFFFF);
            if (!walk) {
                g.setColor(150, 150, 250);
            }
            g.fillRect(x, y, elw, elh);
            if (walk) {
                if (oc) {
                    g.setColor(0x0000FF);
                    // A peg is four filled circles, each smaller and lighter than the last, which
                    // gives a highlight; with 33 px cells the outer circle starts 4 px in and is
                    // 24 px wide.
                    g.fillArc(x + elw / 8, y + elh / 8, elw * 3 / 4,
                            elh * 3 / 4, 0, 360);
                    g.setColor(0x4444FF);
                    g.fillArc(x + elw * 2 / 8, y + elh * 2 / 8, elw * 3 / 8,
                            elh * 3 / 8, 0, 360);
                    g.setColor(0x8888FF);
                    g.fillArc(x + elw * 5 / 16, y + elh * 5 / 16, elw * 3 / 16,
                            elh * 3 / 16, 0, 360);
                    g.setColor(0xFFFFFF);
                    g.fillArc(x + elw * 11 / 32, y + elh * 11 / 32,
                            elw * 3 / 32, elh * 3 / 32, 0, 360);
                } else {
                    // An empty hole is a grey disc, half the cell wide and centred.
                    g.setColor(0xAAAAAA);
                    g.fillArc(x + elw / 4, y + elh / 4, elw / 2, elh / 2, 0,
                            360);
                }
                g.setColor(0xFFFFFF);
            }
            g.setColor(80, 20, 80);
        }

        public void printElementMark(Graphics g, int i) {
            // Draws only on the marked cell, and only when it is a playable peg.
            if ((walk) && (oc) && (i == markedid)) {
                if (jump)
                    g.setColor(0xFF0000);
                else
                    g.setColor(0xFFFF00);
                // Several rings grown by 1 to 4 px thicken the outline, and the outermost is
                // redrawn in black as an edge.
                g.drawArc(x + elw / 8, y + elh / 8, elw * 3 / 4, elh * 3 / 4,
                        0, 360);
                g.drawArc(x + elw / 8 - 1, y + elh / 8 - 1, elw * 3 / 4 + 2,
                        elh * 3 / 4 + 2, 0, 360);
                g.drawArc(x + elw / 8 - 2, y + elh / 8 - 2, elw * 3 / 4 + 3,
                        elh * 3 / 4 + 3, 0, 360);
                g.drawArc(x + elw / 8 - 2, y + elh / 8 - 2, elw * 3 / 4 + 4,
                        elh * 3 / 4 + 4, 0, 360);
                g.setColor(0x000000);
                g.drawArc(x + elw / 8 - 2, y + elh / 8 - 2, elw * 3 / 4 + 4,
                        elh * 3 / 4 + 4, 0, 360);
            }
        }

    }

}
