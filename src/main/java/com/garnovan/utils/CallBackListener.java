/*
 * Single-method callback through which a finished task hands back the MenuFunction to show.
 */
package com.garnovan.utils;

import com.garnovan.oggetti.MenuFunction;

/**
 * Chi avvia un task asincrono riceve qui la funzione da mostrare quando il task termina.
 */
public interface CallBackListener {
	void callback(MenuFunction mf);
}
