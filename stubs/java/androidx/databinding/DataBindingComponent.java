// Stand-in for the data-binding runtime's DataBindingComponent (its AAR is not served): the
// component that generated bindings take their binding adapters from; it holds none here.
package androidx.databinding;

public interface DataBindingComponent {
}
