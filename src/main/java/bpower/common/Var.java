/*
 * A mutable holder passed into a method so the method can hand back an extra result through
 * setValue.
 */
package bpower.common;

/**
 * 输出参数: 被调用的方法通过 setValue 交回结果.
 */
public class Var<T> {
    private T m_Value;

    public Var(T value) {
        m_Value = value;
    }

    public T getValue() {
        return m_Value;
    }

    public void setValue(T value) {
        m_Value = value;
    }
}
