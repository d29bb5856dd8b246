package com.lansadex.externaloperations.savedsearchmailer;

class HTMLEncoder
{
	/**
	 * method used to encode the string for html
	 * <br> Unchanged characters are copied in runs instead of
	 * <br> one character at a time.
	 * @param strIN
	 * @return String
	 */
	static String encode(final String strIN)
	{
		if ( null == strIN ) return "";
		int intStrLen = strIN.length();
	
		StringBuffer sb = new StringBuffer(intStrLen*2);
		
		char[] charArray = strIN.toCharArray();
		int curIndex=0;
		int copyLens =0;
		for(;curIndex < intStrLen;curIndex ++){
			// The four escaped characters are all below 63, so anything at or above 63 joins the
			// pending run without reaching the switch.
			if(charArray[curIndex]>=63){
				copyLens ++;
				
				continue;
			}                            
			switch(charArray[curIndex]){
			case '"':
				if(copyLens>0){
					// Flush the pending run before the entity so output order matches input.
					sb.append(charArray,curIndex-copyLens,copyLens);
					copyLens=0;
				}
				sb.append("&quot;");
				break;
			case '&':
				if(copyLens>0){
					sb.append(charArray,curIndex-copyLens,copyLens);
					copyLens=0;
				}
				sb.append("&amp;");
				break;
			case '<':
				if(copyLens>0){
					sb.append(charArray,curIndex-copyLens,copyLens);
					copyLens=0;
				}
				sb.append("&lt;");
				break;
			case '>':
				if(copyLens>0){
					sb.append(charArray,curIndex-copyLens,copyLens);
					copyLens=0;
				}
				sb.append("&gt;");
				break;
			default:	copyLens++;
			}
		}
		// Copies the run left after the last special character; "a<b" gives "a&lt;b".
		if(copyLens >0){
			sb.append(charArray,curIndex-copyLens,copyLens);
		} 
		return sb.toString();

	}

}
