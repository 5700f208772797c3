/*
 * Holds two final values; Lombok generates constructor, getters, equals, hashCode, toString.
 */
package net.alromex.util;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor @Data
public class Tuple2<A,B> {
    private final A a;
    private final B b;
}
