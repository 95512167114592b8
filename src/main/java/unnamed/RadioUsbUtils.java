package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Bundle;
import android.os.Trace;

import androidx.annotation.NonNull;

import dalvavan.radiocom30.MainActivity;
import dalvavan.radiocom30.graphic.PixelView;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class RadioUsbUtils 
{
	/*******************************************************************/
	/*** @brief Utility for USB                                      ***/
	/*******************************************************************/
	public static String describeUsbDevice(@NonNull UsbDevice d)
	{
	    // ---------- Informations d'en-tête ----------
	    int vendorId  = d.getVendorId();
	    int productId = d.getProductId();
	    String manufacturer = d.getManufacturerName();
	    String product      = d.getProductName();
	    String serial       = d.getSerialNumber();
	    String version      = d.getVersion();
	    int interfaceCount  = d.getInterfaceCount();
	
	    StringBuilder sb = new StringBuilder();
	    sb.append("Périphérique USB récemment attaché:\n")
	      .append("VID ").append(String.format("%04X", vendorId))
	      .append(" - PID ").append(String.format("%04X", productId)).append("\n")
	      .append("Fabricant: ").append(manufacturer).append("\n")
	      .append("Modèle: ").append(product).append("\n")
	      .append("N° Série: ").append(serial).append(" - Version: ").append(version).append("\n")
	      .append("Nombre d'interface: ").append(interfaceCount).append("\n");
	
	    // ---------- Classe, sous-classe, type et endpoints de chaque interface ----------
	    int endpointCount;
	    for (int i = 0; i < interfaceCount; i++) {
	        UsbInterface intf = d.getInterface(i);
	        int cls      = intf.getInterfaceClass();
	        int subClass = intf.getInterfaceSubclass();
	        int protocol = intf.getInterfaceProtocol();
	
	        String typeDesc = "    - Classe: 0x" + String.format("%02X", cls) + "\n"
	                + "    - Sous-classe: 0x" + String.format("%02X", subClass) + "\n"
	                + "    - Protocole: 0x" + String.format("%02X", protocol) + "\n";
	
	        // Interprétation de la classe (niveau haut)
	        if (cls == 0x01) { // Audio
	            if (subClass == 0x01) typeDesc += "    -> Type: Audio Control (AC)\n";
	            else if (subClass == 0x02) typeDesc += "    -> Type: Audio Streaming (AS)\n";
	        } else if (cls == 0x03) { // HID
	            typeDesc += "    -> Type: HID (Human Interface Device)\n";
	            switch (subClass) {
	                case 0x01: // Boot Interface
	                    typeDesc += "    -> Sous-classe: Boot Interface\n";
	                    if (protocol == 0x01) typeDesc += "    -> Protocole: Clavier (Keyboard)\n";
	                    else if (protocol == 0x02) typeDesc += "    -> Protocole: Souris (Mouse)\n";
	                    else typeDesc += "    -> Protocole: Autre (0x" + String.format("%02X", protocol) + ")\n";
	                    break;
	                case 0x00: // None
	                    typeDesc += "    -> Sous-classe: Aucune (HID Générique / Non-Boot)\n";
	                    break;
	                default: // Autres sous-classes HID (réservées ou spécifiques)
	                    typeDesc += "    -> Sous-classe: Réservée (0x" + String.format("%02X", subClass) + ")\n";
	                    break;
	            }
	        }
	
	        endpointCount = d.getInterface(i).getEndpointCount();
	        sb.append(" " + "Interface " + i + " " + "Nombre de EP: " + endpointCount + "\n");
	        sb.append(typeDesc);
	        for (int idx = 0; idx < endpointCount; idx++) {
	            UsbEndpoint ep = d.getInterface(i).getEndpoint(idx);
	            sb.append(" - EP " + idx + " " + (ep.getDirection() == UsbConstants.USB_DIR_OUT ? "OUT - " : "IN - ") + "Size: " + ep.getMaxPacketSize());
	            switch (ep.getType()) {
	                case UsbConstants.USB_ENDPOINT_XFER_CONTROL:
	                    sb.append(" - endpoint zero\n");
	                    break;
	                case UsbConstants.USB_ENDPOINT_XFER_ISOC:    // 0x01
	                    sb.append(" - isochronous endpoint\n");
	                    break;
	                case UsbConstants.USB_ENDPOINT_XFER_BULK:    // 0x02
	                    sb.append(" - bulk endpoint\n");
	                    break;
	                case UsbConstants.USB_ENDPOINT_XFER_INT:     // 0x03
	                    sb.append(" - interrupt endpoint\n");
	                    break;
	            }
	        }
	    }
	
	    return sb.toString();
	}
	
	public static short leftPeak;
	public static short rightPeak;

	/*******************************************************************/
	/*** @brief Calculate PEAK L                                     ***/
	/*******************************************************************/
	public static void updateLeftPeak(@NonNull byte[] buffer)
	{
		leftPeak = 0;
		for (int i = 0; i < buffer.length / 2; i += 2) 
		{
			short value = (short) ((buffer[i << 1] & 0xFF) | ((buffer[(i << 1) + 1] & 0xFF) << 8));
			leftPeak = Math.abs(value) > leftPeak ? (short) Math.abs(value) : leftPeak;
		}
	}

	/*******************************************************************/
	/*** @brief Calculate PEAK R                                     ***/
	/*******************************************************************/
	public static void updateRightPeak(@NonNull byte[] buffer)
	{
		rightPeak = 0;
		for (int i = 1; i < buffer.length / 2; i += 2) 
		{
			short value = (short) ((buffer[i << 1] & 0xFF) | ((buffer[(i << 1) + 1] & 0xFF) << 8));
			rightPeak = Math.abs(value) > rightPeak ? (short) Math.abs(value) : rightPeak;
		}
	}

	/*******************************************************************/
	/*** @brief Calculate 16 bits Peak L/R                           ***/
	/*******************************************************************/
	public static void updatePeaks(int tx)
	{
		if (tx == 1)
		{
			updateLeftPeak(TxAudioBuffers.buffers[3]);
			updateRightPeak(TxAudioBuffers.buffers[3]);
		}
		else
		{
			updateLeftPeak(RxAudioBuffers.buffers[3]);
			updateRightPeak(RxAudioBuffers.buffers[3]);
		}
	}
	
	/*******************************************************************/
	/*** @brief Trace                                                ***/
	/*******************************************************************/
	public static void beginTraceSection(@NonNull String sectionName)
	{
		Trace.beginSection(sectionName.length() > 127 ? sectionName.substring(0,  127) : sectionName);
	}
	
	/*******************************************************************/
	/*** @brief Resize float array                                   ***/
	/*******************************************************************/
	public static float[] resizeFloatArray(@NonNull float[] array, int newSize)
	{
		if (newSize >= 0) 
		{
			final int oldSize = array.length;
			if (oldSize >= 0) 
			{
				final int copySize = Math.min(newSize, oldSize);
				final float[] newArray = new float[newSize];
				System.arraycopy(array, 0, newArray, 0, copySize);
				return newArray;
			} 
			else
			{
				throw new ArrayIndexOutOfBoundsException();
			}
		} 
		else 
		{
			throw new IllegalArgumentException();
		}
	}

	/*******************************************************************/
	/*** @brief Restore a state handle from the first non-null bundle ***/
	/*******************************************************************/
	public static StateHandle restoreState(Bundle incomingBundle, Bundle outgoingBundle)
	{
		Bundle bundle = incomingBundle != null ? incomingBundle : outgoingBundle;
		if (bundle != null)
		{
			bundle.setClassLoader(StateHandle.class.getClassLoader());
			{
				EntryMapBuilder entries = new EntryMapBuilder(bundle.size());
				Iterator<String> iterator = bundle.keySet().iterator();
				while (iterator.hasNext())
				{
					String key = iterator.next();
					entries.put(key, bundle.get(key));
				}
				entries.checkMutable();
				entries.readOnly = true;
				entries = entries.count > 0 ? entries : EntryMapBuilder.EMPTY;
				{
					StateHandle handle = new StateHandle();
					StateStore store = new StateStore(entries);
					{
						handle.store = store;
						return handle;
					}
				}
			}
		}
		else
		{
			StateHandle handle = new StateHandle();
			StateStore store = new StateStore(EmptyEntries.INSTANCE);
			{
				handle.store = store;
				return handle;
			}
		}  
	}

	/*******************************************************************/
	/*** @brief Parse SVG path data into path commands               ***/
	/*******************************************************************/
	public static PathCommand[] parsePathData(String pathData)
	{
	    ArrayList<PathCommand> pathCommands = new ArrayList<>();
	    int start = 0;
	    int end;
	    for (end = 1; end < pathData.length(); end++)
	    {
	    	// Advance to the next command letter ('e' / 'E' are exponents, not commands)
	    	while (end < pathData.length())
	    	{
	    		char gotChar = pathData.charAt(end);
	            if (((gotChar - 'Z') * (gotChar - 'A') <= 0 || (gotChar - 'z') * (gotChar - 'a') <= 0) && gotChar != 'e' && gotChar != 'E')
	            {
	                break;
	            }
	            end++;
	    	}
	        String currentBlock = pathData.substring(start, end).trim();
	        if (!currentBlock.isEmpty())
	        {
	        	float []numbers;
	            if (currentBlock.charAt(0) == 'z' || currentBlock.charAt(0) == 'Z')
	            {
	                numbers = new float[0];
	            } 
	            else
	            {
	                try
	                {
	                	float[] results = new float[currentBlock.length()];
	                	int count = 0;
	                	int lastK_ = 1;
	            		while (lastK_ < currentBlock.length())
	                    {
	                        boolean endWithNegOrDot = false;
	                        boolean newToken = false;
	                        boolean exponent = false;
	                        boolean seenDot = false;
	                        int k;
	                        for (k = lastK_; k < currentBlock.length(); k++)
	                        {
	                            char charAtK = currentBlock.charAt(k);
	                            switch (charAtK)
	                            {
	                            case ' ':
	                            case ',':
	                                newToken = true;
	                                exponent = false;
	                                break;
	                            case '-':
	                                if (k != lastK_ && !exponent)
	                                {
	                                    newToken = true;
	                                    endWithNegOrDot = true;
	                                }
	                                exponent = false;
	                                break;
	                            case '.':
	                                if (!seenDot)
	                                {
	                                    seenDot = true;
	                                }
	                                else
	                                {
	                                    newToken = true;
	                                    endWithNegOrDot = true;
	                                }
	                                exponent = false;
	                                break;
	                            case 'e':
	                            case 'E':
	                                exponent  = true;
	                                break;
	                            default:
	                                exponent  = false;
	                                break;
	                            }
	                            if (newToken)
	                            {
	                                break;
	                            }
	                        }
	                        if(lastK_ < k)
	                        {
	                            results[count++] = Float.parseFloat(currentBlock.substring(lastK_, k));
	                        }
	                        if (endWithNegOrDot)
	                        {
	                            // Keep the '-' or '.' sign with next number.
	                            lastK_ = k;
	                        } 
	                        else
	                        {
	                        	lastK_ = k + 1;
	                        }
	                    }
	            		numbers = resizeFloatArray(results, count);
	                } 
	                catch (NumberFormatException e)
	                {
	                    throw new RuntimeException("error in parsing \"" + currentBlock + "\"", e);
	                }
	            }
	            char command = currentBlock.charAt(0);
	            pathCommands.add(new PathCommand(command, numbers));
	        }
	        start = end;
	    }
	    if (((end - start) == 1) && (start < pathData.length()) )
	    {
	        pathCommands.add(new PathCommand(pathData.charAt(start), new float[0]));
	    }
	    return pathCommands.toArray(new PathCommand[0]);
	}

	/*******************************************************************/
	/*** @brief Draw rect                                            ***/
	/*******************************************************************/
	public static Rect drawRect(long color, int x, int y, int dx, int dy, Paint.Style paintStyle)
	{
		Rect currentRect = new Rect(0, 0, 0, 0);
		synchronized (PixelView.lock)
	    {
			if (PixelView.canvas != null)
			{
				final Paint paint = new Paint();
				paint.setColor((int)color);
				paint.setAntiAlias(true);
				paint.setStyle(paintStyle);
				paint.setStrokeWidth(5);
		        if (PixelView.canvas.getHeight() < PixelView.canvas.getWidth())
		        {
		        	currentRect.set(x, y, x + dx, y + dy);
		        }
		        else
		        {
		        	currentRect.set(y, PixelView.mirrorWidth - x - dx, y + dy, PixelView.mirrorWidth - x);
		        }
	        	PixelView.canvas.drawRect(currentRect, paint);
			}
		}	
		return currentRect;
	}

	/*******************************************************************/
	/*** @brief Draw legend                                          ***/
	/*******************************************************************/
	public static void drawLegend()
	{
		drawBar(leftPeak, (int) PixelView.layoutWidth - 150);
		drawBar(rightPeak, (int) PixelView.layoutWidth - 90);		
	}

	/*******************************************************************/
	/*** @brief Fill rect                                            ***/
	/*******************************************************************/
	public static void fillRect(long color, int x, int y, int dx, int dy) 
	{
	    drawRect(color, x, y, dx, dy, Paint.Style.FILL);
	}

	/*******************************************************************/
	/*** @brief Draw bar                                             ***/
	/*******************************************************************/
	public static void drawBar(short level, int x)
	{
	    int levelPx = NumberUtils.atMost(((int)Math.abs(level) << 1) * 320 / 32768, 320);
	    fillRect(0xFF2A2E85L, x, 100, 30, 320);
	    if (levelPx > 0)
	    {
	    	Paint paint = new Paint();
	    	paint.setStyle(Paint.Style.STROKE);
	    	paint.setStrokeWidth(1);
	    	paint.setAntiAlias(false);
			synchronized (PixelView.lock)
		    {
				Canvas canvas = PixelView.canvas;
				if (canvas != null)
				{
			        for (int step = 0; step < levelPx; step++) 
			        {
			            // Gradient from green (bottom) to red (top)
			            int percent = (step * 100) / 320;
			            int color = ((percent * 255) / 100) << 16; 
			            color = color | (0xFF000000);
			            color = color | (((100 - percent) * 255) / 100) << 8;
			            paint.setColor(color);
			            float position = 419 - step;
			            if (canvas.getHeight() < canvas.getWidth())
			            {
			            	canvas.drawLine(x, position, x + 30, position, paint);
			            }
			            else
			            {
			            	float top = (float) PixelView.layoutWidth - x + (canvas.getHeight() - PixelView.layoutWidth) - 30.0F;
			            	canvas.drawLine(position, top, position, top + 30.0F, paint);
			            }
			        }
				}
		    }
	    }
	}

	/*******************************************************************/
	/*** @brief Find the first bulk IN endpoint of a claimed interface ***/
	/*******************************************************************/
	public static UsbEndpoint findBulkInEndpoint(UsbDeviceConnection uConnection, UsbDevice uDevice)
	{
	    if (uDevice == null || uConnection == null) 
	    {
	        return null;
	    }
	    int interfaceCount = uDevice.getInterfaceCount();
	    for (int i = 0; i < interfaceCount; ++i) 
	    {
	        UsbInterface intf = uDevice.getInterface(i);
	        if (uConnection.claimInterface(intf, true)) 
	        {
	            int epCount = intf.getEndpointCount();
	            for (int ep = 0; ep < epCount; ++ep) 
	            {
	                UsbEndpoint endpoint = intf.getEndpoint(ep);
	                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == UsbConstants.USB_DIR_IN) 
	                {
	                    return endpoint;
	                }
	            }
	        }
	    }
	    return null;
	}

	/*******************************************************************/
	/*** @brief Find the first bulk OUT endpoint of a claimed interface ***/
	/*******************************************************************/
	public static UsbEndpoint findBulkOutEndpoint(UsbDeviceConnection uConnection, UsbDevice uDevice)
	{
	    if (uDevice == null || uConnection == null) 
	    {
	        return null;
	    }
	    int interfaceCount = uDevice.getInterfaceCount();
	    for (int i = 0; i < interfaceCount; ++i) 
	    {
	        UsbInterface intf = uDevice.getInterface(i);
	        if (uConnection.claimInterface(intf, true)) 
	        {
	            int epCount = intf.getEndpointCount();
	            for (int ep = 0; ep < epCount; ++ep) 
	            {
	                UsbEndpoint endpoint = intf.getEndpoint(ep);
	                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == UsbConstants.USB_DIR_OUT) 
	                {
	                    return endpoint;
	                }
	            }
	        }
	    }
	    return null;
	}

	/*******************************************************************/
	/*** @brief List file names of an external files sub-directory   ***/
	/*******************************************************************/
	public static String listExternalFiles(@NonNull String path)
	{
		String nomDuFichier = "";
		Context context = MainActivity.appContext;
	    File dirExterne = context.getExternalFilesDir(null);
	    if (dirExterne != null)
	    {
	    	File[] files = new File(dirExterne + path).listFiles();
	    	if (files != null) {
				for (File file : files) 
		        {
		        	nomDuFichier += file.getName() + "\n";
		        }
			}
	    }
	    return nomDuFichier;
	}
	
	/*******************************************************************/
	/*** @brief Close the current socket and open a new connection   ***/
	/*******************************************************************/
	public static Socket socket = null;
	public static boolean reconnectSocket() 
	{
	    try
	    {
	    	try 
	    	{
		        if (socket != null)
		        {
		        	socket.close();
		        }
			} 
	    	catch (Exception e) 
			{
				e.printStackTrace();
			}
	    	finally
	    	{
	    		socket = null;
	    	}
	    	try 
	    	{
		        socket = new Socket();
		        socket.connect(new InetSocketAddress(RadioNetwork.serverHost, 50000), 5000);
			} 
	    	catch (Exception e) 
			{
				e.printStackTrace();
		        return false;
			} 
	        return true;
	    }
	    catch (Exception e) 
	    {
	        e.printStackTrace();
	        return false;
	    }
	}

	/*******************************************************************/
	/*** @brief Read a chunk into the receive buffer (-1 EOF, -2 error) ***/
	/*******************************************************************/
	public static int readChunk()
	{
	    try 
	    {
	        if (socket != null) 
	        {
	            InputStream is = socket.getInputStream();
	            int n = is.read(CommonUtils.receiveBuffer, 0, 4096);
	            if (n == -1) return -1; 
	            return n;
	        }
	    } 
	    catch (Exception e) 
	    {
	        e.printStackTrace();
	        return -2;
	    }
	    return 0;
	}

	/*******************************************************************/
	/*** @brief Read the header describing the incoming file         ***/
	/*******************************************************************/
	public static byte flags;
	public static int statusBarWidth;
	public static int qrCodeClear2;
	public static NetworkInfo readPacketHeader()
	{
	    try 
	    {
	        if (socket == null) return null;

	        InputStream is = socket.getInputStream();

	        // Premier octet ignoré
	        if (is.read() == -1) return null;
	        
	        int b1 = is.read();
	        int b2 = is.read();
	        if (b1 == -1 || b2 == -1) return null;

	        int reqId = (b1 & 0xFF) | ((b2 & 0xFF) << 8);

	        int nameLen = is.read();

	        String fileName = "";
	        if (nameLen > 0) 
	        {
	            byte[] nameBuf = new byte[nameLen];
	            new DataInputStream(is).readFully(nameBuf);
	            fileName = new String(nameBuf, StandardCharsets.UTF_8);
	            // --- Supprimer les caractères nuls à la fin ---
	            // On supprime tous les '\u0000' (caractère Unicode nul) en fin de chaîne
				int endIndex = fileName.length();
				while (endIndex > 0 && fileName.charAt(endIndex - 1) == '\u0000') 
				{
				    endIndex--;
				}
				fileName = fileName.substring(0, endIndex);
	        }

	        is.read();

	        int blockCount = 0;
	        int tmp1 = is.read();
	        int tmp2 = is.read();
	        if (tmp1 == -1 || tmp2 == -1) 
	        {
	            return null;
	        }
	        blockCount = (tmp1 & 0xFF) | ((tmp2 & 0xFF) << 8);

	        int buf[] = new int[4];
	        
	        int size = 0;
	        int k = 0;
	        while (k < buf.length)
        	{
	        	buf[k] = is.read();
	        	k++;
        	}
	        if (buf[0] == -1 || buf[1] == -1 || buf[2] == -1 || buf[3] == -1) return null;
	        size = (buf[0] & 0xFF) | ((buf[1] & 0xFF) << 8) | ((buf[2] & 0xFF) << 16) | ((buf[3] & 0xFF) << 24);

	        return new NetworkInfo(fileName, blockCount, size, reqId);
	    } 
	    catch (Exception e) 
	    {
	        e.printStackTrace();
	        return null;
	    }
	}
	
	/*******************************************************************/
	/*** @brief Send bytes on the socket if it is connected          ***/
	/*******************************************************************/
	public static void sendBytes(int length, @NonNull byte[] b) 
	{
		try 
		{
		    if (socket != null && socket.isConnected() && !socket.isClosed()) 
		    {
		    	OutputStream out = socket.getOutputStream();
		        out.write(b, 0, length);
		        out.flush();
		    }
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/*******************************************************************/
	/*** @brief Start the USB bulk transfer thread once              ***/
	/*******************************************************************/
	public static void startTransfer(@NonNull UsbDeviceConnection connection, @NonNull UsbDevice device)
	{
		UsbEndpoint inEndpoint = findBulkInEndpoint(connection, device);
	    UsbEndpoint outEndpoint = findBulkOutEndpoint(connection, device);
	    if (inEndpoint != null && outEndpoint != null) 
	    {
	        int inPacket = inEndpoint.getMaxPacketSize();
	        int outPacket = outEndpoint.getMaxPacketSize();

	        byte exempleD[] = "XXXXXXX".getBytes(StandardCharsets.UTF_8);
	        byte exempleTxD[] = "PXXXXXXX".getBytes(StandardCharsets.UTF_8);
	        if (exempleTxD.length <= outPacket && !RadioNetwork.running) 
	        {
	            RadioNetwork.running = true;
	            new Thread(new UsbTransferTask(connection, inEndpoint, outEndpoint, exempleTxD, exempleD)).start();
	        }
	    }
	}

	/*******************************************************************/
	/*** @brief Request a file from the server and store it as PNG   ***/
	/*******************************************************************/
	public static boolean receiveFile() 
	{
	    byte[] data = CommonUtils.receiveBuffer;
	    if (reconnectSocket())
	    {
	        sendBytes(ResourceLoader.requestLength, ResourceLoader.requestData);
	        NetworkInfo info = readPacketHeader();
	        if (info != null)
	        {
	            String fileName = info.label + ".png";
	            if (!fileName.equals(new File(fileName).getName()))
	            {
	                return false;
	            }
	            int bytesRead = readChunk();
	            if (bytesRead >= 0) 
	            {
	                CoroutineUtils.writeFile(bytesRead, fileName, data);                
	                while (true) 
	                {
	                	bytesRead = readChunk();
	                    if (bytesRead > 0) 
	                    {
	                        CoroutineUtils.appendFile(bytesRead, fileName, data);
	                    } 
	                    else 
	                    {
	                        break;
	                    }
	                }
	                return bytesRead != -2;
	            }
	        }
	    }
	    return false;
	}
}
