/*
 * One HTTP operation that returns a typed result, with any failure surfacing as an exception.
 */
package com.lenovo.lenovoabout.update.base;

public interface HttpHandler<T> { 
	T execute() throws Exception;
}
