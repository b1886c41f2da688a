package com.zalvono.dscam.adapters;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the older snapshot list adapters; T is the kind of item a row shows.
 */
public abstract class RecyclerArrayAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
}
