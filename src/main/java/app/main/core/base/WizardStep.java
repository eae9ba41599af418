package app.main.core.base;

/**
 * A step of the write-post wizard; WritePostActivity.onStepCompleted picks the next one by its type.
 */
public interface WizardStep {
}
