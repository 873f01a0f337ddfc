/*
 * Defines two string constants, each equal to its own name.
 */
package net.mitaren.j9.framework.core.db;

public class DbConstant {
    public static final String SPRING_AOP_LOCK = "SPRING_AOP_LOCK";
    public static final String SPRING_TX_LV = "SPRING_TX_LV";
}
