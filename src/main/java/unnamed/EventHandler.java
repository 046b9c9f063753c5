/*
 * Processes each event by calling its own dispatch synchronously, adding nothing else.
 */
package unnamed;

public class EventHandler implements EventProcessor {

    @Override
    public void handle(EventProcessor.Event event) {
        event.dispatch();
    }
}
