/*
 * Reads a stream one byte at a time through a fixed-size ring of look-ahead bytes, so each byte is
 * returned only after later ones are fetched; contenido copies the ring out for inspection.
 */
package com.evvevan.kliklibros.Encriptador;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class LectorConBuffer implements AutoCloseable {
	private InputStream Archivo;
	private byte[] temporal;
	private int indice = 0,fallos = 0;
	
	
	public LectorConBuffer(InputStream Archivo, int Tamaño) throws FileNotFoundException,IOException {
		this.temporal = new byte[Tamaño];
		this.Archivo = new BufferedInputStream(Archivo);
		this.Archivo.read(this.temporal);
	}
	
	/**
	 * Returns the oldest byte and refills its slot, storing 0 at end of stream; with size 3, the
	 * three held bytes still come back and the fourth failed read throws.
	 */
	public byte SiguienteByte() throws IOException, ArchivoTerminado
	{
		byte[] fin = new byte[1];
		byte ret = temporal[indice];
		if( Archivo.read(fin) == -1)
			if(++fallos>temporal.length)
				throw new ArchivoTerminado();
		temporal[indice] = fin[0];
		indice = indice==temporal.length-1?0:indice+1;

		return ret;
	}
	
	@Override
	public String toString()
	{
		return new String(contenido());
	}
	@Override
	public void close() throws Exception {
		Archivo.close();
	}
	/**
	 * Copies from the oldest byte. A Tamano of 0, or one at least the ring size, means the whole
	 * ring; Offset keeps the newest Tamano bytes, so size 3, indice 1, Tamano 2 yields slots 2
	 * then 0.
	 */
	public byte[] contenido(int Tamano, boolean Offset)
	{
		byte[] ret;
		if(Tamano != 0 && Tamano<temporal.length)
			ret = new byte[Tamano];
		else
			ret = new byte[temporal.length];
		int ofset = indice;
		if(Offset)ofset += temporal.length-Tamano;
		if(ofset>=temporal.length)ofset-=temporal.length;
		for(int i=0;i<ret.length;i++)
		{
			ret[i] = temporal[ofset];
			ofset=ofset==temporal.length-1?0:ofset+1;
		}
		return ret;
		
	}
	public byte[] contenido(int Tamano)
	{
		return contenido(Tamano, false);
	}
	public byte[] contenido()  { return contenido(0, false); }
}
