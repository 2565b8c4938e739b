/*
 * Works Swing dialogs from the test thread. It polls Window.getWindows every 50 ms until
 * timeoutMillis runs out, then acts on the first showing dialog that matches: press clicks a
 * button found by its stripped label, and close sends a window-closing event to a dialog found by
 * its title. Both read the dialog's title, labels and text fields before acting. Both queue the
 * click or close on the event dispatch thread and return without waiting for the dialog to handle
 * it. On timeout, an AssertionError lists every showing dialog's title and texts.
 */
package support;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Answers the dialog that is showing, as the operator would: press(text) waits for a showing
 * dialog with a button labelled text (HTML stripped), presses it, and returns what the dialog
 * said (its title and texts). Needs a display (Xvfb).
 */
public class Dialogs {
    /**
     * Public and mutable so that tests can change it; each call reads it once to set its deadline.
     */
    public static long timeoutMillis = 20000;

    /**
     * Remembers buttons whose click has been queued, so that a dialog that is still showing is not
     * answered twice by the same button. Weak keys let disposed buttons be collected.
     */
    private static final Set<AbstractButton> pressed = Collections.newSetFromMap(new WeakHashMap<AbstractButton, Boolean>());

    public static String press(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            for (Window window : Window.getWindows()) {
                if (window instanceof Dialog && window.isShowing()) {
                    AbstractButton button = find(window, text);
                    if (button != null) {
                        // The texts are read before the click is queued, because the dialog may be
                        // gone once the click runs.
                        String said = ((Dialog) window).getTitle() + "\n" + texts(window);
                        pressed.add(button);
                        // doClick runs later on the event dispatch thread; press returns at once
                        // with what was read.
                        SwingUtilities.invokeLater(button::doClick);
                        return said;
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No dialog with a button \"" + text + "\" showed; showing: " + showing());
    }

    /**
     * Waits for a showing dialog titled title, closes its window as the close box does, and
     * returns what it said.
     */
    public static String close(String title) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            for (Window window : Window.getWindows()) {
                // The title must match exactly, so a dialog with a null title never matches.
                if (window instanceof Dialog && window.isShowing() && title.equals(((Dialog) window).getTitle())) {
                    String said = title + "\n" + texts(window);
                    // WINDOW_CLOSING goes through the window's own close handling, just as the
                    // close box does.
                    SwingUtilities.invokeLater(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
                    return said;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No dialog \"" + title + "\" showed; showing: " + showing());
    }

    /**
     * Searches depth first and returns the first showing, not yet pressed button in component
     * order.
     */
    private static AbstractButton find(Container container, String text) {
        for (Component c : container.getComponents()) {
            if (c instanceof AbstractButton && c.isShowing() && !pressed.contains(c)
                    && text.equals(strip(((AbstractButton) c).getText()))) {
                return (AbstractButton) c;
            }
            // Every Swing component is a Container, so a button that does not match is searched
            // inside as well.
            if (c instanceof Container) {
                AbstractButton b = find((Container) c, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /**
     * Label texts are stripped of HTML, while text components are taken as they are, each followed
     * by a newline. Other containers are searched, but the inside of a label or text component is
     * not.
     */
    private static String texts(Container container) {
        StringBuilder sb = new StringBuilder();
        for (Component c : container.getComponents()) {
            if (c instanceof JLabel) {
                sb.append(strip(((JLabel) c).getText())).append('\n');
            } else if (c instanceof JTextComponent) {
                sb.append(((JTextComponent) c).getText()).append('\n');
            } else if (c instanceof Container) {
                sb.append(texts((Container) c));
            }
        }
        return sb.toString();
    }

    private static String showing() {
        StringBuilder sb = new StringBuilder();
        for (Window window : Window.getWindows()) {
            if (window instanceof Dialog && window.isShowing()) {
                sb.append("[").append(((Dialog) window).getTitle()).append(": ").append(texts(window).replace('\n', ' ')).append("] ");
            }
        }
        return sb.length() == 0 ? "none" : sb.toString();
    }

    private static String strip(String text) {
        // Example: "<html>Save<br>now</html>" becomes "Save\nnow", because the breaks are turned
        // into newlines before the other tags are removed. A null text becomes "".
        return text == null ? "" : text.replaceAll("<br/?>", "\n").replaceAll("<[^>]*>", "").trim();
    }
}
