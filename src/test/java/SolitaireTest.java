/*
 * Tests a peg solitaire grid by launching the real MIDlet headless before each test, waiting until
 * the grid becomes the current screen, then sending it game-action keys and commands. Each test
 * checks the grid's public fields afterwards. The board is 49 cells in row-major order, so the
 * centre cell 24 is row 3, column 3 (3 × 7 + 3).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

/** Runs the real MIDlet in MicroEmulator's headless mode and drives the grid through its keys and commands. */
public class SolitaireTest {
    private SolitaireGrid grid;

    @Before
    public void startMidlet() throws InterruptedException {
        Headless.main(new String[] {"--appclassloader", "system", "Solitaire"});
        // Polls at most 100 times at 50 ms, about five seconds, for the grid to become current.
        for (int i = 0; i < 100 && !(current() instanceof SolitaireGrid); i++)
            Thread.sleep(50);
        grid = (SolitaireGrid) current();
    }

    private static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    private void press(int action) {
        // Turns a game action into the device key code, so the test goes through the same
        // keyPressed path as a real key.
        grid.keyPressed(grid.getKeyCode(action));
    }

    private void assertStartBoard() {
        int pegs = 0, offBoard = 0;
        for (int i = 0; i < 49; i++) {
            if (grid.field[i].oc)
                pegs++;
            if (!grid.field[i].walk)
                offBoard++;
        }
        // The 16 cells outside the board are the four 2 × 2 corners, leaving 33 board cells; 32 of
        // them hold a peg, and the empty one is the centre.
        assertEquals(32, pegs);
        assertEquals(16, offBoard);
        assertFalse(grid.field[24].oc);
        assertTrue(grid.field[24].walk);
        assertFalse(grid.field[0].walk || grid.field[48].walk);
        // The cursor starts on 25, just right of the empty centre.
        assertEquals(25, grid.markedid);
        assertEquals(1, grid.gsts);
        assertFalse(grid.jump);
    }

    /** Leaves pegs only on the given cells, with the ring on the first. */
    private void setPegs(int... ids) {
        for (int i = 0; i < 49; i++)
            grid.field[i].oc = false;
        for (int id : ids)
            grid.field[id].oc = true;
        // Only the pegs change; which cells belong to the board stays as it was.
        grid.markedid = ids[0];
    }

    @Test
    public void start() {
        assertStartBoard();
    }

    @Test
    public void cursorSkipsHolesAndStopsAtTheEdge() {
        press(Canvas.RIGHT);
        assertEquals(26, grid.markedid);
        press(Canvas.LEFT);
        press(Canvas.LEFT); // über das leere Mittelfeld 24
        assertEquals(23, grid.markedid);
        press(Canvas.UP);
        press(Canvas.UP);
        press(Canvas.UP);
        press(Canvas.LEFT);
        // Going up from 23 passes 16 and 9 to reach 2; cell 1 is off the board, so LEFT leaves the
        // cursor on 2.
        assertEquals(2, grid.markedid);
        press(Canvas.UP); // oben kein Stein mehr
        assertEquals(2, grid.markedid);
        press(Canvas.DOWN);
        assertEquals(9, grid.markedid);
    }

    @Test
    public void jumpRemovesThePegBetween() {
        press(Canvas.RIGHT);
        // Picks the peg on 26 so that LEFT jumps it over 25 into the centre.
        press(Canvas.FIRE);
        assertTrue(grid.jump);
        press(Canvas.LEFT);
        assertFalse(grid.field[26].oc);
        assertFalse(grid.field[25].oc);
        assertTrue(grid.field[24].oc);
        assertEquals(24, grid.markedid);
        assertTrue(grid.jump);

        // 23 und 22 sind besetzt: kein Sprung, der Ring geht nur weiter
        press(Canvas.LEFT);
        assertFalse(grid.jump);
        assertEquals(23, grid.markedid);
        assertTrue(grid.field[22].oc && grid.field[23].oc && grid.field[24].oc);
    }

    @Test
    public void newRestoresTheStartingBoard() {
        press(Canvas.RIGHT);
        press(Canvas.FIRE);
        press(Canvas.LEFT);
        assertEquals(24, grid.markedid);
        // cneu is passed with the grid as its source displayable, like a real command press.
        grid.commandAction(grid.cneu, grid);
        assertStartBoard();
    }

    @Test
    public void endDestroysTheMidlet() {
        grid.commandAction(grid.cend, grid);
        // Ending the MIDlet hands control back to the emulator's launcher.
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }

    @Test
    public void lastPegWins() {
        setPegs(22, 23);
        // The jump from 22 over 23 into 24 leaves a single peg, so gsts is expected to reach 3.
        press(Canvas.FIRE);
        press(Canvas.RIGHT);
        assertTrue(grid.field[24].oc);
        assertFalse(grid.field[22].oc || grid.field[23].oc);
        assertEquals(3, grid.gsts);
    }

    @Test
    public void noJumpLeftLoses() {
        // After the jump, the pegs on 24 and 2 are not in line to jump each other, so gsts is
        // expected to reach 2.
        setPegs(22, 23, 2);
        press(Canvas.FIRE);
        press(Canvas.RIGHT);
        assertEquals(2, grid.gsts);
        press(Canvas.LEFT);
        assertEquals(24, grid.markedid);
        grid.commandAction(grid.cneu, grid);
        assertStartBoard();
    }
}
