package com.fensalix.xwork;

/**
 * Holder for a value passed to
 * {@link ObservableItem#execute(ValueHolder)}.
 */
public class ValueHolder {
    /**
     * Set once at construction; may be null.
     */
    final Object value;

    public ValueHolder(Object value)
    {
        this.value = value;
    }

    /**
     * Returns value associated with holder.
     *
     * @return Value associated with holder.
     */
    public final Object getValue()
    {
        return value;
    }
}
