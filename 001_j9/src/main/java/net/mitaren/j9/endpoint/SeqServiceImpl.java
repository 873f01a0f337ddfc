package net.mitaren.j9.endpoint;

import net.mitaren.j9.framework.core.exception.LogicException;
import net.mitaren.j9.framework.service.CounterService;

import org.springframework.stereotype.Service;

/**
 * Counts in the in-process CounterService; nextVal keeps a counter per id and org: "id.org_id".
 */
@Service("seqServiceImpl")
public class SeqServiceImpl implements SeqService {

    @Override
    public long nextVal(String id, String orgId) throws LogicException {
        return CounterService.nextVal(id + CounterService.SPLIT_KEY_FLAG + orgId);
    }

    @Override
    public long nextValOnKey(String key) throws LogicException {
        return CounterService.nextVal(key);
    }
}
