package com.ixnetec.cognos.utils;

import com.cognos.developer.schemas.bibus._3.BiBusHeader;
import com.cognos.developer.schemas.bibus._3.Routing;

import org.apache.axis.message.SOAPHeaderElement;

/**
 * Both overloads give null for a missing header, so callers must check before use.
 */
public class BIBusHeaderHelper {

	/**
	 * The BiBusHeader that a biBusHeader SOAP header holds.
	 * 
	 * @param header the response header, may be null.
	 * @return the header object, null for no header.
	 */
	public static BiBusHeader getHeaderObject(SOAPHeaderElement header) {
		if (header == null)
			return null;
		return (BiBusHeader) header.getObjectValue();
	}

	/**
	 * The header to send with the next request.
	 * 
	 * @param header the response header, may be null.
	 * @param isNewConversation carry on only the CAM and HdrSession of the reply.
	 * @param RSGroup the routing server group of a new conversation, empty for none.
	 * @return the header object, null for no header.
	 */
	public static BiBusHeader getHeaderObject(SOAPHeaderElement header,
			boolean isNewConversation, String RSGroup) {
		BiBusHeader bibus = getHeaderObject(header);
		// An ongoing conversation reuses the reply header object itself, routing included.
		if (bibus == null || !isNewConversation)
			return bibus;

		// A new conversation keeps only CAM and HdrSession, so routing from the reply is dropped
		// and set again only from RSGroup.
		BiBusHeader next = new BiBusHeader();
		next.setCAM(bibus.getCAM());
		next.setHdrSession(bibus.getHdrSession());
		if (RSGroup != null && RSGroup.length() > 0) {
			Routing routing = new Routing();
			routing.setServerGroup(RSGroup);
			next.setRouting(routing);
		}
		return next;
	}

}
