/*
 * Unchecked signal that LectorConBuffer has no more bytes to return.
 */
package com.evvevan.kliklibros.Encriptador;

public class ArchivoTerminado extends RuntimeException{
	public ArchivoTerminado()
	{
		super("fin del archivo alcanzado");
	}
}
