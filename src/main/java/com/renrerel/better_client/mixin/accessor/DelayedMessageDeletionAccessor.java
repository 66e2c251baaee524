/*
 * Mixin on ChatComponent's delayed deletion record: generated getters read a record's stored
 * fields, and the static invoker builds new records.
 */
package com.renrerel.better_client.mixin.accessor;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.MessageSignature;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

// 访客类：
// - 暴露 ChatComponent.DelayedMessageDeletion 的私有字段 (deletableAfter, signature)
@Mixin(ChatComponent.DelayedMessageDeletion.class)
public interface DelayedMessageDeletionAccessor {
    @Accessor("signature")
    MessageSignature better_client$getSignature();

    @Accessor("deletableAfter")
    int better_client$getDeletableAfter();

    // 构造辅助：通过构造器创建新的删除记录
    @Invoker("<init>")
    static ChatComponent.DelayedMessageDeletion better_client$create(MessageSignature signature, int deletableAfter) {
        // Mixin replaces this body with a constructor call when it applies the mixin, so this line
        // only runs if that step did not happen.
        throw new AssertionError();
    }
}
