/*
 * Finds the underlying cause of an exception. Proxy and reflection wrappers are unwrapped first,
 * then the cause chain is followed until it reaches a BizRuntimeException, a throwable without a
 * cause, or the depth limit. A null argument yields null.
 */
package cn.telrilio.starter.common.util;

import cn.telrilio.starter.common.exception.BizRuntimeException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;

public abstract class ExceptionUtils {
	public static final int MAX_DEPTH = 5;
	
	public static Throwable getRealException(Throwable throwable) {
		if(throwable instanceof UndeclaredThrowableException) {
			return getRealException((UndeclaredThrowableException)throwable);
		}
		if(throwable instanceof InvocationTargetException) {
			return getRealException((InvocationTargetException)throwable);
		}
		return resolveRealThrowable(throwable, 0);
	}
	
	private static Throwable resolveRealThrowable(Throwable throwable, int depth) {
		if((null == throwable) || (depth >= MAX_DEPTH)) {
			return throwable;
		}
		
		if(throwable instanceof BizRuntimeException) {
			return throwable;
		}
		
		if(throwable.getCause() == null) {
			return throwable;
		}
		
		// Example: A caused by B caused by C returns C; a longer chain stops after five steps and
		// returns the sixth throwable.
		return resolveRealThrowable(throwable.getCause(), ++depth);
	}

	public static Throwable getRealException(UndeclaredThrowableException ex) {
		return getRealException(ex.getUndeclaredThrowable());
	}

	public static Throwable getRealException(InvocationTargetException ex) {
		return getRealException(ex.getTargetException());
	}
}
