package BelraVio;

/**
 * Type of Tool's automatic refresh field, which nothing starts.
 */
public class RefreshThread extends Thread {
}
