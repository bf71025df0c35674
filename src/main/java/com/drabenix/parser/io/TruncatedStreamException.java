/*
 * IOException thrown by autoDetect and readFully when the stream ends before the bytes they need.
 */
package com.drabenix.parser.io;

import java.io.IOException;

public class TruncatedStreamException extends IOException
{
}
