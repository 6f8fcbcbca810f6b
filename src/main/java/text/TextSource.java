/*
 * A contract for text that can be read now, refreshed, or obtained as a Task.
 */
package text;

import com.google.android.gms.tasks.Task;

public interface TextSource {
   String getText();

   void refresh();

   Task<String> getTextFlow();
}
