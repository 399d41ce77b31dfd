/*
 * Lists client addresses as one-line rows and passes user actions to an owner: a tap asks it to
 * edit the address, and a long press asks it to remove it. The adapter holds only the list and the
 * owner. Changing or deleting an address is left to the owner, which can then swap a new list in
 * with updateClientAddresses.
 */
package br.com.mibevel.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.R;
import br.com.mibevel.provider.model.ClientAddress;

import java.util.List;

public class ProfileAddressAdapter extends RecyclerView.Adapter<ProfileAddressAdapter.Holder> {
    
    private List<ClientAddress> addresses;
    private RecycleViewOwner owner;
    
    public ProfileAddressAdapter(List<ClientAddress> addresses, RecycleViewOwner owner) {
        this.addresses = addresses;
        this.owner = owner;
    }

    /**
     * Replaces the list without any notify call, so the caller has to trigger a refresh for the
     * rows to change.
     */
    public void updateClientAddresses(List<ClientAddress> addresses){
        this.addresses = addresses;
    }
    
    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_profile_address, parent, false);
        return new Holder(v);
    }
    
    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The address is captured at bind time, so both listeners act on the entry this row was
        // bound to.
        final ClientAddress address = this.addresses.get(position);
        holder.description.setText(address.getStringAddress());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                owner.editClientAddress(address);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                owner.removeClientAddress(address);
                // Returning true consumes the long press, so it isn't also handled as a plain
                // click.
                return true;
            }
        });
    }
    
    @Override
    public int getItemCount() {
        // The list must be non-null, whether it came from the constructor or from
        // updateClientAddresses.
        return this.addresses.size();
    }
    
    public class Holder extends RecyclerView.ViewHolder {
        
        private TextView description;
        
        public Holder(View view) {
            super(view);
            this.description = view.findViewById(R.id.address_description);
        }
    }
    
    public interface RecycleViewOwner {
        void editClientAddress(ClientAddress address);
        
        void removeClientAddress(ClientAddress address);
    }
    
}
