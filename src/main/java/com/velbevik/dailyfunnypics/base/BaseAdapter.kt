/*
 * Abstract RecyclerView adapter base; the context it takes is not stored.
 */
package com.velbevik.dailyfunnypics.base

import android.content.Context
import android.support.v7.widget.RecyclerView

abstract class BaseAdapter<VH : RecyclerView.ViewHolder>(context: Context) : RecyclerView.Adapter<VH>()
