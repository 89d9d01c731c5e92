package com.ucweb.union.base.convert;

/** Converts a value of type F into one of type T. */
public class Converter<T, F> {
}
