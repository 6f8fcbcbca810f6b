package text;

import tasks.Task;

/**
 * Source of a text value, read directly or through a Task.
 */
public interface TextSource {
   String getText();

   void refresh();

   Task<String> getTextFlow();
}
