/*
 * Carries one ChallengeModel as a challenge-list item; the model is a var that the list fragment
 * edits in place.
 */
package cn.callalin.android.voyager.lib.business.challenge.list.item

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.challenge.ChallengeModel

class ChallengeItemViewModel(var challengeModel: ChallengeModel) : VygBaseItemViewModel(VygBaseItemViewModel.Type.CHALLENGE_LIST_ITEM)
