/*
 * Turns an XOR-masked stream back into a PDF, but only inside a date window carried by the
 * stream's first six bytes. Those bytes form a repeating key. The fixed header is written to the
 * output, and the rest of the input is XORed with the key until the reader runs out. The result is
 * 0 for done, 1 for not yet valid, 2 for expired and 3 for any other failure.
 */
package com.evvevan.kliklibros.Encriptador;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

public class Encriptador {
	public static int desencriptar(InputStream i, File o, Date vencimiento) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(vencimiento);
		// The Date year counts from 1900 and Calendar months start at zero, so 15 March 2024 gives
		// 124*10000+2*100+15 = 1240215, the same scale used for the key dates.
		int actual = vencimiento.getYear()*10000+calendar.get(Calendar.MONTH)*100+calendar.get(Calendar.DATE);
		try(var leer = new LectorConBuffer(i,3); OutputStream f = new BufferedOutputStream(new FileOutputStream(o))) {
			byte[] fin = new byte[1];
			// The first six bytes are the key; they also encode the start and expiry dates.
			// The output always begins with "%PDF-1".
			byte[] clave = new byte[6];
			clave[0] = leer.SiguienteByte();
			fin[0] = '%';
			f.write(fin);
			clave[1] = leer.SiguienteByte();
			fin[0] = 'P';
			f.write(fin);
			clave[2] = leer.SiguienteByte();
			fin[0] = 'D';
			f.write(fin);
			clave[3] = leer.SiguienteByte();
			fin[0] = 'F';
			f.write(fin);
			clave[4] = leer.SiguienteByte();
			fin[0] = '-';
			f.write(fin);
			clave[5] = leer.SiguienteByte();
			fin[0] = '1';
			f.write(fin);
			// Each part is a key byte XORed with the header character written for that position.
			int fechaDeVencimiento = ((clave[5]^0x31)&0xFF)*10000 + (clave[4]^0x2D)*100 + (clave[3]^0x46);
			int fechaDeInicio = ((clave[2]^0x44)&0xFF)*10000 + (clave[1]^0x50)*100 + (clave[0]^0x25);
			// Returning here leaves the output file holding only the six header bytes.
			if(actual<fechaDeInicio) return 1;
			if(actual>fechaDeVencimiento) return 2;
			
			// Byte n is XORed with clave[n mod 6]; the loop only ends through ArchivoTerminado,
			// possibly mid-cycle, and keeps whatever was already written.
			while (true) {
				fin[0] = leer.SiguienteByte();
				fin[0] = (byte) (fin[0]^clave[0]);
				f.write(fin);
				fin[0] = leer.SiguienteByte();
				fin[0] = (byte) (fin[0]^clave[1]);
				f.write(fin);
				fin[0] = leer.SiguienteByte();
				fin[0] = (byte) (fin[0]^clave[2]);
				f.write(fin);
				fin[0] = leer.SiguienteByte();
				fin[0] = (byte) (fin[0]^clave[3]);
				f.write(fin);
				fin[0] = leer.SiguienteByte();
				fin[0] = (byte) (fin[0]^clave[4]);
				f.write(fin);
				fin[0] = leer.SiguienteByte();
				fin[0] = (byte) (fin[0]^clave[5]);
				f.write(fin);
			}
		} catch (ArchivoTerminado e) {
			return 0;
		}catch(Exception e)
		{
			e.printStackTrace();
			return 3;
		}
	}
}
