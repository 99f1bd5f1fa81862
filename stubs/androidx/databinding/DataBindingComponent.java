package androidx.databinding;

/** Stand-in for the data-binding runtime, which no registry serves: the component bindings get. */
public interface DataBindingComponent {
}
