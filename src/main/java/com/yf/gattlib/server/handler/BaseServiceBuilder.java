/*
 * Empty abstract base that ServiceBuilder extends; it declares no members.
 */
package com.yf.gattlib.server.handler;

public abstract class BaseServiceBuilder
{
}
