package android.databinding;

/**
 * Stand-in for the class the data-binding compiler generates: this app has no binding adapters.
 */
public interface DataBindingComponent {
}
