package app.listener;

/**
 * Told when the screen that owns a background worker or operation resumes or stops.
 */
public interface ResumeListener {
    void onResume();

    void onStop();
}
