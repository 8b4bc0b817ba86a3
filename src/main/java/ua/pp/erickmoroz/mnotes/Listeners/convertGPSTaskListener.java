/*
 * Start and finish callbacks, the finish one carrying an Integer result and an address string.
 */
package ua.pp.erickmoroz.mnotes.Listeners;

public interface convertGPSTaskListener {
    public void onConvertGPSTaskStarted();
    public void onConvertGPSTaskFinished(Integer result, String address);
}
