package app.callbacks;

import u3.c_2;

/**
 * Adaptador que permite utilizar uma função (c_2) como Observer
 * (androidx.lifecycle.Observer).
 * <p>
 * Dois adaptadores são iguais quando encapsulam funções iguais;
 * o hashCode também vem da função encapsulada.
 */
public final class FunctionObserver implements androidx.lifecycle.Observer {

    /**
     * Identifica o tipo da função encapsulada.
     * 0 = MainActivityCallback
     * outros = função genérica (c_2)
     */
    public final int kind;

    /**
     * Função encapsulada.
     */
    public final c_2 function;

    /**
     * kind 0 requires the function to be a MainActivityCallback, or every method below throws
     * ClassCastException.
     */
    public FunctionObserver(int kind, c_2 function) {
        this.kind = kind;
        this.function = function;
    }

    /**
     * Expõe a função interna (usado pelo equals).
     */
    public c_2 getFunction() {
        // Both branches return the same reference. The cast only enforces the type expected for
        // kind 0.
        switch (this.kind) {
            case 0: {
                return (MainActivityCallback) this.function;
            }
            default: {
                return this.function;
            }
        }
    }

    /**
     * Equals customizado:
     * - Checa se o outro objeto também é Observer
     * - Checa se ele é realmente FunctionObserver
     * - Compara a função interna
     */
    @Override
    public boolean equals(Object obj) {
        switch (this.kind) {
            case 0: {
                // Both branches compare only the wrapped functions, not kind. Two wrappers with
                // equal functions but different kinds are equal.
                if ((obj instanceof androidx.lifecycle.Observer) && (obj instanceof FunctionObserver)) {
                    // A null function throws NullPointerException here and in hashCode.
                    return getFunction().equals(((FunctionObserver) obj).getFunction());
                }
                return false;
            }
            default: {
                if ((obj instanceof androidx.lifecycle.Observer) && (obj instanceof FunctionObserver)) {
                    return getFunction().equals(((FunctionObserver) obj).getFunction());
                }
                return false;
            }
        }
    }

    /**
     * HashCode simples baseado na função encapsulada.
     */
    @Override
    public int hashCode() {
        switch (this.kind) {
            case 0: {
                // Matches equals: the hash comes only from the function, so equal wrappers hash
                // alike. This lets LiveData find and remove an observer added through another
                // wrapper.
                return ((MainActivityCallback) this.function).hashCode();
            }
            default: {
                return this.function.hashCode();
            }
        }
    }

    /**
     * Quando o LiveData entrega um novo valor, repassa-o para a função encapsulada.
     */
    @Override
    public void onChanged(Object source) {
        // The value is passed through unchanged. Any type check belongs to the wrapped function.
        switch (this.kind) {
            case 0: {
                ((MainActivityCallback) this.function).invoke(source);
                return;
            }
            default: {
                this.function.invoke(source);
                return;
            }
        }
    }
}
