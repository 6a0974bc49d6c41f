/*
 * Declares an engine callback interface that has no methods of its own.
 */
package com.velvalia.ejtts;

public interface ITTSSyllableProc {
}
