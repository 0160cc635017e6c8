// Stand-in for Minecraft's ChatComponent: a client-side chat line is shown to the client player as a chat message.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    public void m_93785_(Component message) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Dropped when there is no player; Minecraft keeps it.
        if (minecraft.f_91074_ != null) {
            minecraft.f_91074_.m_5661_(message, false);
        }
    }
}
